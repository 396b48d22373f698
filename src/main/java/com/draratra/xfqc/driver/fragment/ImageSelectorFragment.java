/*
 * Shows the device's external images in a grid, lets the user pick one or several or take a new
 * photo, and reports each choice to the host activity through Callback. onViewCreated builds the
 * adapters and listeners through initView, and onActivityCreated then starts loader 0. The
 * loader's results fill images and, on the first non-empty load only, are grouped into folders by
 * parent directory. The folder popup either swaps the grid to one folder's in-memory list or
 * restarts the loader for all images. selectedPaths is shared state: selectImage edits it, and
 * every refill pushes it back into the grid adapter.
 */
package com.draratra.xfqc.driver.fragment;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.internal.widget.ListPopupWindow;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.draratra.xfqc.R;
import com.yancy.imageselector.ImageConfig;
import com.yancy.imageselector.a_2;
import com.yancy.imageselector.b.b;
import com.yancy.imageselector.c.c;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ImageSelectorFragment extends Fragment {

    // Activity 通信回调
    private Callback callback;

    // 视图控件
    private TextView timeText;
    private TextView categoryButton;
    private GridView gridView;
    /**
     * Anchor view for the folder popup, which opens against it.
     */
    private View footerLayout;

    private Context context;

    // 已选图片列表
    private ArrayList<String> selectedPaths = new ArrayList<>();

    // 文件夹列表
    private List<com.yancy.imageselector.b.a> folders = new ArrayList<>();
    // 图片列表
    private List<b> images = new ArrayList<>();

    // 适配器
    private com.yancy.imageselector.a.a folderAdapter;
    private com.yancy.imageselector.a.b imageAdapter;

    /**
     * Made on the first tap of categoryButton, sized from gridWidth and gridHeight as the layout
     * listener recorded them, and reused afterwards.
     */
    private ListPopupWindow folderPopupWindow;
    // 控件的宽、高
    private int gridWidth, gridHeight;

    /**
     * Output file of the pending camera capture; openCamera sets it, and onActivityResult either
     * reports it or deletes it.
     */
    private File cameraPhotoFile;

    /**
     * False until the first non-empty load finishes. While false, each loaded row is also sorted
     * into folders, so later reloads through restartLoader leave folders untouched.
     */
    private boolean imagesLoaded = false;

    private ImageConfig imageConfig;

    /**
     * Activity 通信回调
     */
    public interface Callback {
        void onSingleImageSelected(String path);

        void onImageAdded(String path);

        void onImageRemoved(String path);

        void onCameraPhotoTaken(File file);
    }

    /**
     * 判断是否是Activity接收回调通知,是则实例化Callback监听，否则抛出异常。
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            callback = (Callback) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException("The Activity must implement ImageSelectorFragment.Callback interface...");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.imageselector_main_fragment, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // onViewCreated runs before this in the fragment lifecycle, so imageAdapter and
        // folderAdapter already exist when onLoadFinished uses them. initLoader reuses an existing
        // loader 0 on the activity's LoaderManager if there is one.
        getActivity().getSupportLoaderManager().initLoader(0, null, loaderCallbacks);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
// 控件的初始化
        context = getActivity();
        timeText = (TextView) view.findViewById(R.id.time_text);
        categoryButton = (TextView) view.findViewById(R.id.category_button);
        gridView = (GridView) view.findViewById(R.id.grid_image);
        footerLayout = view.findViewById(R.id.footer_layout);

        // Hidden until the grid scrolls; the scroll listener below toggles it.
        timeText.setVisibility(View.GONE);
        initView();
    }

    private void initView() {
        // 获取图片配置
        imageConfig = a_2.a();

        // 文件夹列表
        folderAdapter = new com.yancy.imageselector.a.a(context, imageConfig);

        // 图片列表
        imageAdapter = new com.yancy.imageselector.a.b(context, images, imageConfig);
        // Both adapter flags come from imageConfig before the adapter is attached. The same h()
        // value is applied again when the popup switches back to all images.
        imageAdapter.b(imageConfig.h());
        imageAdapter.a(imageConfig.f());
        gridView.setAdapter(imageAdapter);

        // 获取预览图片集合路径
        selectedPaths = imageConfig.n();

        // selectedPaths now holds the list returned by imageConfig.n(). selectImage adds and
        // removes entries on that list, and each refill of the grid passes it back to the adapter.
        categoryButton.setText(R.string.all_folder);
        categoryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Before the first layout pass, gridWidth and gridHeight are still 0, and the
                // popup is built with those values.
                if (folderPopupWindow == null) {
                    createFolderPopupWindow(gridWidth, gridHeight);
                }
                if (folderPopupWindow.isShowing()) {
                    folderPopupWindow.dismiss();
                } else {
                    // 保持当前页数据的状态
                    folderPopupWindow.show();
                    // The list scrolls so that the row just above the index from folderAdapter.a()
                    // is at the top. An index of 0 stays 0, and 3 becomes 2.
                    int index = folderAdapter.a();
                    index = index == 0 ? index : index - 1;
                    folderPopupWindow.getListView().setSelection(index);
                }
            }
        });

        gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // The date label shows only while the grid moves and hides once it stops.
                if(scrollState == SCROLL_STATE_IDLE){
                    timeText.setVisibility(View.GONE);
                } else {
                    timeText.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (timeText.getVisibility() == View.VISIBLE) {
                    // Reads the item after the first visible one, clamped to the last. With 10
                    // items, a firstVisibleItem of 4 gives index 5, and a firstVisibleItem of 9
                    // gives 9, because 9 + 1 equals the count.
                    int index = firstVisibleItem + 1 == view.getAdapter().getCount() ? view.getAdapter().getCount() - 1 : firstVisibleItem + 1;
                    b image = (b) view.getAdapter().getItem(index);
                    if (image != null) {
                        timeText.setText(c.a(image.a));
                    }
                }
            }
        });

        gridView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
            @Override
            public void onGlobalLayout() {
                // 获取控件宽高，然后设置ListPopWindow的高，最大化效果
                int width = gridView.getWidth();
                int height = gridView.getHeight();
                // Stored for createFolderPopupWindow so the popup can match the grid's size.
                gridWidth = width;
                gridHeight = height;
                // 设置图片gridView的列数
                int desireSize = getResources().getDimensionPixelOffset(R.dimen.image_size);
                // The column count is how many whole image_size cells fit across the grid. The
                // column width then splits what is left after the gaps between columns. Example:
                // width 1080, image_size 300 and space_size 10 give 3 columns, each (1080 - 20) /
                // 3 = 353 wide.
                int numCount = width / desireSize;
                int columnSpace = getResources().getDimensionPixelOffset(R.dimen.space_size);
                int columnWidth = (width - columnSpace * (numCount - 1)) / numCount;
                imageAdapter.a(columnWidth);
// 兼容性代码
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    // Removed after its first run, so the width is computed once. The two calls
                    // are the same removal, under its API 16 name and under the older deprecated
                    // name.
                    gridView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    gridView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
            }
        });

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // When imageAdapter.a() is true, position 0 is the camera cell. Otherwise every
                // position is an image, and imageConfig.f() is passed as isMulti.
                if(imageAdapter.a()){
                    // 点击相机
                    if(position == 0){
                        openCamera();
                    }else {
                        b image = (b) adapterView.getAdapter().getItem(position);
                        selectImage(image, imageConfig.f());
                    }
                }else {
                    b image = (b) adapterView.getAdapter().getItem(position);
                    selectImage(image, imageConfig.f());
                }
            }
        });
    }

    /**
     * 创建弹出的ListView
     */
    private void createFolderPopupWindow(int width, int height) {
        // Modal, anchored to footerLayout, and given the caller's width and height so it spans the
        // grid area.
        folderPopupWindow = new ListPopupWindow(getActivity());
        folderPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        folderPopupWindow.setAdapter(folderAdapter);
        folderPopupWindow.setContentWidth(width);
        folderPopupWindow.setWidth(width);
        folderPopupWindow.setHeight(height);
        folderPopupWindow.setAnchorView(footerLayout);
        folderPopupWindow.setModal(true);
        folderPopupWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> adapterView, View view, final int position, long id) {
                // 点击小的一个间隔动画效果显示
                folderAdapter.b(position);
                // folderAdapter.b(position) runs at once, and the rest waits 100 ms. The Handler
                // is made on the UI thread, so run() executes there as well.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        folderPopupWindow.dismiss();
                        if (position == 0) {
                            // Row 0 reloads every image through loader 0. Because imagesLoaded is
                            // already true, this refreshes images but keeps folders as they were.
                            getActivity().getSupportLoaderManager().restartLoader(0, null, loaderCallbacks);
                            categoryButton.setText(R.string.all_folder);
                            // Net effect is imageAdapter.b(imageConfig.h()), the same as in
                            // initView.
                            if (imageConfig.h()) {
                                imageAdapter.b(true);
                            } else {
                                imageAdapter.b(false);
                            }
                        } else {
                            // Other rows need no query: images is refilled from the folder's list
                            // d, and the button shows folder.a.
                            com.yancy.imageselector.b.a folder = (com.yancy.imageselector.b.a) adapterView.getAdapter().getItem(position);
                            if (null != folder) {
                                images.clear();
                                images.addAll(folder.d);
                                imageAdapter.notifyDataSetChanged();
                                categoryButton.setText(folder.a);
                                // 设定默认选择
                                if (selectedPaths != null && selectedPaths.size() > 0) {
                                    // The selection is applied again after each refill so that
                                    // entries in selectedPaths keep their state in the new list.
                                    imageAdapter.a(selectedPaths);
                                }
                            }
                            // Runs even when the folder item is null.
                            imageAdapter.b(false);
                        }
                        // 滑动到初始位置
                        gridView.smoothScrollToPosition(0);
                    }
                }, 100);
            }
        });
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // 屏幕切换时，更新folderPopupWindow的高
        if (folderPopupWindow != null && folderPopupWindow.isShowing()) {
            // The popup is closed because its height was set for the old layout. The listener
            // below stores the new height for its next show.
            folderPopupWindow.dismiss();
        }
        gridView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
            @Override
            public void onGlobalLayout() {
                // Same column arithmetic as in initView, redone after the next layout pass with
                // the new width.
                int height = gridView.getHeight();
                // 设置图片gridView的列数
                int desireSize = getResources().getDimensionPixelOffset(R.dimen.image_size);
                int numCount = gridView.getWidth() / desireSize;
                int columnSpace = getResources().getDimensionPixelOffset(R.dimen.space_size);
                int columnWidth = (gridView.getWidth() - columnSpace * (numCount - 1)) / numCount;
                imageAdapter.a(columnWidth);
                // Null if categoryButton was never tapped.
                if (null != folderPopupWindow) {
                    folderPopupWindow.setHeight(height);
                }
// 兼容性代码
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    gridView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    gridView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
            }
        });
        super.onConfigurationChanged(newConfig);
    }


    /**
     * 打开相机
     */
    private void openCamera() {
        // 激活相机
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // 判断是否有可处理拍照的应用，存储照片文件
        if (cameraIntent.resolveActivity(getActivity().getPackageManager()) != null) {
            // The camera app is told through EXTRA_OUTPUT to write into this file, so
            // onActivityResult uses cameraPhotoFile and never reads the returned Intent.
            cameraPhotoFile = com.yancy.imageselector.c.b.a(getActivity(), imageConfig.o());
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraPhotoFile));
            // Request code 100 is matched in onActivityResult.
            startActivityForResult(cameraIntent, 100);
        }else {
            // No activity handles ACTION_IMAGE_CAPTURE, so only a toast is shown, and
            // cameraPhotoFile keeps its previous value.
            Toast.makeText(context, R.string.msg_no_camera, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 选择图片操作
     */
    private void selectImage(b image, boolean isMulti) {
        // A null item does nothing. In multi mode a tap toggles image.a in selectedPaths and then
        // tells the host.
        if(image != null){
            // 多选模式
            if(isMulti){
                // 选中，改变状态，回调通知
                if(selectedPaths.contains(image.a)){
                    selectedPaths.remove(image.a);
                    if(callback != null){
                        callback.onImageRemoved(image.a);
                    }
                }else{// 为选中，限制最大选择数
                    // When the count already equals imageConfig.g(), a toast is shown and the
                    // method returns before the adapter update, so the tapped item's look does not
                    // change.
                    if(imageConfig.g() == selectedPaths.size()){
                        Toast.makeText(context, R.string.msg_amount_limit, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    selectedPaths.add(image.a);
                    if(callback != null){
                        callback.onImageAdded(image.a);
                    }
                }
                // 更新图片item
                imageAdapter.a(image);
            }else{ // 单选模式
                // 回调通知
                if(callback != null){
                    // Single mode touches neither selectedPaths nor the adapter; the host just
                    // receives image.a.
                    callback.onSingleImageSelected(image.a);
                }
            }
        }
    }

    /**
     * 相机方式
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the capture started by openCamera is handled; any other code goes straight to the
        // superclass.
        if (requestCode == 100 ) {
            if(resultCode == Activity.RESULT_OK){
                if(cameraPhotoFile != null && callback != null){
                    callback.onCameraPhotoTaken(cameraPhotoFile);
                }
            }else{
                // On cancel or failure, the file prepared for the photo is removed if it exists.
                if(cameraPhotoFile != null && cameraPhotoFile.exists()){
                    cameraPhotoFile.delete();
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * SD卡读图片方式
     */
    private LoaderManager.LoaderCallbacks<Cursor> loaderCallbacks = new LoaderManager.LoaderCallbacks() {
        // Order matters: columns[0] (DATA) is read as the path, columns[1] as the name, and
        // columns[2] (DATE_ADDED) is used both for sorting and as the time stored with each image.
        private final String[] columns = {MediaStore.Images.Media.DATA, MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.DATE_ADDED, MediaStore.Images.Media._ID};
        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
// 加载所有图片
            if (id == 0) {
                // Loader 0 returns every external image, newest DATE_ADDED first.
                return new CursorLoader(getActivity(), MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, null, null, columns[2] + " DESC");
            } else if (id == 1) {
// 加载指定文件夹下所有图片
                String selection = columns[0] + " like ?";
                // Loader 1 keeps rows whose DATA contains the "path" argument anywhere, through
                // LIKE with % on both sides, so args must not be null for this id. Any other id
                // returns null.
                String[] selectionArgs = {"%" + args.getString("path") + "%"};
                return new CursorLoader(getActivity(), MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, selection, selectionArgs, columns[2] + " DESC");
            }
            return null;
        }
        @Override
        public void onLoadFinished(Loader loader, Object data) {
            // The raw LoaderCallbacks type makes data an Object, so it is cast back to Cursor
            // here.
            loadImages(loader, (Cursor) data);
        }
        @Override
        public void onLoaderReset(Loader loader) {
        }
        public void loadImages(Loader<Cursor> loader, Cursor data) {
            // A null or empty cursor leaves images, folders and both adapters unchanged, and
            // imagesLoaded stays false.
            if (data != null) {
                if (data.getCount() > 0) {
                    List<b> tempImageList = new ArrayList<>();
                    data.moveToFirst();
                    // The do-while reads the current row before calling moveToNext; the count
                    // check above ensures a first row exists.
                    do {
                        String path = data.getString(data.getColumnIndexOrThrow(columns[0]));
                        String name = data.getString(data.getColumnIndexOrThrow(columns[1]));
                        long dateTime = data.getLong(data.getColumnIndexOrThrow(columns[2]));
                        b image = new b(path, name, dateTime);
                        tempImageList.add(image);
// 初始化文件夹，仅初始化一次
                        if (!imagesLoaded) {
                            File imageFile = new File(path);
                            File folderFile = imageFile.getParentFile();
                            com.yancy.imageselector.b.a folder = new com.yancy.imageselector.b.a();
                            folder.a = folderFile.getName();
                            folder.b = folderFile.getAbsolutePath();
                            folder.c = image;
                            if (!folders.contains(folder)) {
                                List<b> imageList = new ArrayList<>();
                                imageList.add(image);
                                folder.d = imageList;
                                folders.add(folder);
                            } else {
// 更新
                                folders.get(folders.indexOf(folder)).d.add(image);
                            }
                        }
                    } while (data.moveToNext());
                    // The grid's list is replaced in one step after the loop, and only when rows
                    // were read.
                    images.clear();
                    images.addAll(tempImageList);
                    imageAdapter.notifyDataSetChanged();
                    if (selectedPaths != null && selectedPaths.size() > 0) {
                        imageAdapter.a(selectedPaths);
                    }
                    // folders is handed to folderAdapter on every load, including reloads where it
                    // was not rebuilt.
                    folderAdapter.a(folders);
                    imagesLoaded = true;
                }
            }
        }
    };

}
