/*
 * Drives up to three linked WheelViews from nested lists: the second level holds one list per
 * first-wheel item, and the third holds one list per first/second pair. setPicker fills each wheel
 * with the lists for index 0 and hides wheels whose level is null. It also installs listeners so
 * that moving wheel 1 reloads wheel 2 and, through listener2, wheel 3, each time reporting the
 * three indexes to the optional OnOptionsSelectListener. getCurrentItems and setCurrentItems read
 * and move the wheels with the same nesting, and the style setters push one value to all three
 * wheels. Call setOptionsSelectListener before setPicker if the third wheel's own scrolls are to
 * be reported.
 */
package com.draratra.xfqc.wheelview.options;

import android.graphics.Typeface;
import android.view.View;

import com.draratra.xfqc.R;
import com.draratra.xfqc.picker.adapter.WheelArrayAdapter;
import com.draratra.xfqc.picker.listener.OnOptionsSelectListener;
import com.draratra.xfqc.wheelview.listener.OnWheelSelectListener;
import com.draratra.xfqc.wheelview.view.WheelView;

import java.util.List;

public class OptionsPickerView<T> {

    private View view;//自定义布局
    private WheelView options1View;
    private WheelView options2View;
    private WheelView options3View;
    private List<T> options1Items;
    /**
     * Entry i is the list shown on wheel 2 while wheel 1 is at index i; null means there is no
     * second wheel.
     */
    private List<List<T>> options2Items;
    /**
     * Entry i, j is wheel 3's list for wheel 1 at i and wheel 2 at j; null hides the third wheel.
     */
    private List<List<List<T>>> options3Items;
    private int textColorOut;//外围文字颜色
    private int textColorCenter;//居中文字颜色
    private int dividerColor;//分割线颜色
    private WheelView.DividerType dividerType;
    private float lineSpacingMultiplier;
    /**
     * When true, setPicker wires the reload listeners and setCurrentItems swaps the lower
     * adapters. When false, the wheels move independently.
     */
    private boolean linkage = true;//联动
    private OnWheelSelectListener listener1;
    private OnWheelSelectListener listener2;
    private OnOptionsSelectListener optionsSelectListener;
    /**
     * When true, a lower wheel goes back to index 0 after an upper wheel moves. When false, it
     * keeps its index, clamped to the new list's last entry.
     */
    private boolean restoreItem;

    /**
     * 初始化
     */
    public OptionsPickerView(View view, boolean restoreItem) {
        this.restoreItem = restoreItem;
        this.view = view;
        // The view must contain WheelViews with ids options1, options2 and options3; all three are
        // looked up even if only one level is used.
        options1View = (WheelView) view.findViewById(R.id.options1);
        options2View = (WheelView) view.findViewById(R.id.options2);
        options3View = (WheelView) view.findViewById(R.id.options3);
    }

    /**
     * 设置选项数据
     */
    public void setPicker(List<T> options1Items,
                          List<List<T>> options2Items, List<List<List<T>>> options3Items) {
        // The listeners below read these fields each time they fire, not copies taken now.
        this.options1Items = options1Items;
        this.options2Items = options2Items;
        this.options3Items = options3Items;
        // 选项1
        options1View.setAdapter(new WheelArrayAdapter<>(this.options1Items));//设置显示数据
        // Wheels 2 and 3 are first filled with the lists for item 0 and pair (0, 0), which matches
        // wheel 1 at index 0.
        options1View.setCurrentItem(0);
        // 选项2
        if (this.options2Items != null) {
            options2View.setAdapter(new WheelArrayAdapter<>(
                    this.options2Items.get(0)));
        }
        options2View.setCurrentItem(options2View.getCurrentItem());
        // 选项3
        if (this.options3Items != null) {
            // When options3Items is given, options2Items must be given too, because listener2
            // indexes options2Items whenever options3Items is set.
            options3View.setAdapter(new WheelArrayAdapter<>(this.options3Items
                    .get(0).get(0)));
        }
        options3View.setCurrentItem(options3View.getCurrentItem());
        options1View.setIsOptions(true);
        options2View.setIsOptions(true);
        options3View.setIsOptions(true);
        // A single-level call, as from AddBankCardActivity, hides wheels 2 and 3.
        if (this.options2Items == null) {
            options2View.setVisibility(View.GONE);
        } else {
            options2View.setVisibility(View.VISIBLE);
        }
        if (this.options3Items == null) {
            options3View.setVisibility(View.GONE);
        } else {
            options3View.setVisibility(View.VISIBLE);
        }

        listener1 = new OnWheelSelectListener() {
            @Override
            public void onItemSelected(int index) {
                int opt2Select = 0 ;
                if (OptionsPickerView.this.options2Items == null){
                    if (optionsSelectListener != null) {

                        optionsSelectListener.onOptionsSelectChanged(options1View.getCurrentItem(), 0,
                                0);
                    }
                }else {
                    if (!restoreItem) {
                        opt2Select = options2View.getCurrentItem();
                        // Example: wheel 2 is at index 5 and the new sub-list has 3 entries, so
                        // opt2Select becomes 2.
                        if (opt2Select >= OptionsPickerView.this.options2Items.get(index).size() - 1) {
                            opt2Select = OptionsPickerView.this.options2Items.get(index).size() - 1;
                        }
                    }
                    options2View.setAdapter(new WheelArrayAdapter<>(OptionsPickerView.this.options2Items.get(index)));
                    options2View.setCurrentItem(opt2Select);
                    if (OptionsPickerView.this.options3Items != null) {
                        // Calls listener2 directly so that wheel 3 is reloaded for the new pair
                        // and the listener report comes from there once.
                        listener2.onItemSelected(opt2Select);
                    } else {
                        if (optionsSelectListener != null) {
                            optionsSelectListener.onOptionsSelectChanged(index, opt2Select,
                                    0);

                        }
                    }
                }
            }
        };
        listener2 = new OnWheelSelectListener() {

            @Override
            public void onItemSelected(int index) {
                if (OptionsPickerView.this.options3Items != null) {
                    int opt1Select = options1View.getCurrentItem();
                    // Clamps wheel 1's index to the last entry of options3Items; for example,
                    // index 6 with 4 entries becomes 3.
                    opt1Select = opt1Select >= OptionsPickerView.this.options3Items.size() - 1
                            ? OptionsPickerView.this.options3Items.size() - 1
                            : opt1Select;
                    index = index >= OptionsPickerView.this.options2Items.get(opt1Select).size() - 1
                            ? OptionsPickerView.this.options2Items
                            .get(opt1Select).size() - 1 : index;
                    int opt3Select = 0;
                    if (!restoreItem) {
                        // Keeps wheel 3's index unless it passes the new list's last entry; for
                        // example, index 4 against a 2-item list gives 1.
                        opt3Select = options3View.getCurrentItem() >= OptionsPickerView.this.options3Items
                                .get(opt1Select).get(index).size() - 1 ? OptionsPickerView.this.options3Items
                                .get(opt1Select).get(index).size() - 1
                                : options3View.getCurrentItem();
                    }
                    options3View.setAdapter(
                            new WheelArrayAdapter<>(OptionsPickerView.this.options3Items
                                    .get(options1View.getCurrentItem()).get(index)));
                    options3View.setCurrentItem(opt3Select);
                    if (optionsSelectListener != null) {
                        optionsSelectListener.onOptionsSelectChanged(
                                options1View.getCurrentItem(), index,
                                opt3Select);
                    }
                } else {
                    if (optionsSelectListener != null) {
                        optionsSelectListener.onOptionsSelectChanged(
                                options1View.getCurrentItem(), index, 0);
                    }
                }
            }
        };

        // 添加联动监听
        if (options1Items != null && linkage) {
            options1View.setOnItemSelectedListener(listener1);
        }

        if (options2Items != null && linkage) {
            options2View.setOnItemSelectedListener(listener2);
        }

        if (options3Items != null && linkage) {
            if (optionsSelectListener != null) {
                // Installed only if a listener is already set at this point, so wheel 3's own
                // scrolls go unreported when setOptionsSelectListener is called after setPicker.
                options3View.setOnItemSelectedListener(new OnWheelSelectListener() {
                    @Override
                    public void onItemSelected(int index) {
                        optionsSelectListener.onOptionsSelectChanged(
                                options1View.getCurrentItem(), options2View.getCurrentItem(),
                                index);
                    }
                });
            }
        }

    }

    /**
     * 设置文字大小
     */
    public void setTextSize(int textSize) {
        // Applied to all three wheels, including hidden ones, so a level shown by a later
        // setPicker call has the same size.
        options1View.setTextSize(textSize);
        options2View.setTextSize(textSize);
        options3View.setTextSize(textSize);
    }


    /**
     * Each apply helper pushes the stored field to all three wheels; the public setters store the
     * value first and then call one of these.
     */
    private void applyTextColorOut() {
        options1View.setTextColorOut(textColorOut);
        options2View.setTextColorOut(textColorOut);
        options3View.setTextColorOut(textColorOut);
    }

    private void applyTextColorCenter() {
        options1View.setTextColorCenter(textColorCenter);
        options2View.setTextColorCenter(textColorCenter);
        options3View.setTextColorCenter(textColorCenter);
    }

    private void applyDividerColor() {
        options1View.setDividerColor(dividerColor);
        options2View.setDividerColor(dividerColor);
        options3View.setDividerColor(dividerColor);
    }

    private void applyDividerType() {
        options1View.setDividerType(dividerType);
        options2View.setDividerType(dividerType);
        options3View.setDividerType(dividerType);
    }

    private void applyLineSpacing() {
        options1View.setLineSpacingMultiplier(lineSpacingMultiplier);
        options2View.setLineSpacingMultiplier(lineSpacingMultiplier);
        options3View.setLineSpacingMultiplier(lineSpacingMultiplier);
    }

    /**
     * 设置是否循环滚动
     */
    public void setCyclic(boolean cyclic1, boolean cyclic2, boolean cyclic3) {
        options1View.setCyclic(cyclic1);
        options2View.setCyclic(cyclic2);
        options3View.setCyclic(cyclic3);
    }

    public int[] getCurrentItems() {
        // Index 0 is wheel 1's raw index. Indexes 1 and 2 are reset to 0 when they lie past the
        // end of the sub-list for the current upper indexes; for example, wheel 2 at 4 while wheel
        // 1's sub-list has 3 entries reports 0. Levels without data report the wheel's raw index.
        int[] currentItems = new int[3];
        currentItems[0] = options1View.getCurrentItem();

        if (options2Items != null && options2Items.size() > 0) {
            currentItems[1] = options2View.getCurrentItem() > (options2Items
                    .get(currentItems[0]).size() - 1) ? 0 : options2View
                    .getCurrentItem();
        } else {
            currentItems[1] = options2View.getCurrentItem();
        }

        if (options3Items != null && options3Items.size() > 0) {
            currentItems[2] = options3View.getCurrentItem() > (options3Items
                    .get(currentItems[0]).get(currentItems[1]).size() - 1) ? 0
                    : options3View.getCurrentItem();
        } else {
            currentItems[2] = options3View.getCurrentItem();
        }

        return currentItems;
    }

    /**
     * With linkage, the lower adapters are reloaded for the given upper indexes before moving, so
     * option2 and option3 are positions in those sub-lists and must be in range.
     */
    public void setCurrentItems(int option1, int option2, int option3) {
        if (linkage) {
            setCurrentItemsInternal(option1, option2, option3);
        } else {
            options1View.setCurrentItem(option1);
            options2View.setCurrentItem(option2);
            options3View.setCurrentItem(option3);
        }
    }

    private void setCurrentItemsInternal(int opt1Select,
                                         int opt2Select, int opt3Select) {
        // Order matters: wheel 1 first, then wheel 2's adapter from opt1Select, then wheel 3's
        // adapter from the pair. An index outside a list makes get throw
        // IndexOutOfBoundsException.
        if (options1Items != null) {

            options1View.setCurrentItem(opt1Select);
        }
        if (options2Items != null) {

            options2View.setAdapter(new WheelArrayAdapter<>(
                    options2Items.get(opt1Select)));
            options2View.setCurrentItem(opt2Select);
        }
        if (options3Items != null) {

            options3View
                    .setAdapter(new WheelArrayAdapter<>(options3Items
                            .get(opt1Select).get(opt2Select)));
            options3View.setCurrentItem(opt3Select);
        }
    }

    public void setLineSpacingMultiplier(float lineSpacingMultiplier) {
        this.lineSpacingMultiplier = lineSpacingMultiplier;
        applyLineSpacing();
    }

    public void setDividerColor(int dividerColor) {
        this.dividerColor = dividerColor;
        applyDividerColor();
    }

    public void setDividerType(WheelView.DividerType dividerType) {
        this.dividerType = dividerType;
        applyDividerType();
    }


    public void setLabels(String label1, String label2, String label3) {
        // A null label leaves that wheel's current label unchanged.
        if (label1 != null) {
            options1View.setLabel(label1);
        }
        if (label2 != null) {
            options2View.setLabel(label2);
        }
        if (label3 != null) {
            options3View.setLabel(label3);
        }
    }

    public void setXOffsets(int x_offset_one, int x_offset_two, int x_offset_three) {
        // Each wheel gets its own horizontal text offset, unlike the shared style setters.
        options1View.setTextXOffset(x_offset_one);
        options2View.setTextXOffset(x_offset_two);
        options3View.setTextXOffset(x_offset_three);
    }


    /**
     * 设置居中文字颜色
     */
    public void setTextColorCenter(int textColorCenter) {
        this.textColorCenter = textColorCenter;
        applyTextColorCenter();
    }

    /**
     * 设置外围文字颜色
     */
    public void setTextColorOut(int textColorOut) {
        this.textColorOut = textColorOut;
        applyTextColorOut();
    }

    public void setCenterLabel(boolean isCenterLabel) {
        options1View.setCenterLabel(isCenterLabel);
        options2View.setCenterLabel(isCenterLabel);
        options3View.setCenterLabel(isCenterLabel);
    }

    public void setOptionsSelectListener(OnOptionsSelectListener optionsSelectChangeListener) {
        // listener1 and listener2 look up this field when they fire, so setting it after setPicker
        // still works for wheels 1 and 2.
        this.optionsSelectListener = optionsSelectChangeListener;
    }

    /**
     * 设置自定义字体
     */

    public void setTypeface(Typeface font) {
        options1View.setTypeface(font);
        options2View.setTypeface(font);
        options3View.setTypeface(font);
    }
}
