/*
 * Plays voice prompts in two ways. speak synthesizes text with the speech SDK's local engine and
 * voice files from assets, and playLocalAudio plays an asset audio file through one reused
 * MediaPlayer. Both keep their engine in static fields shared by all callers. stopSpeaking cuts
 * synthesis short, and release frees both the player and the synthesizer.
 */
package com.draratra.xfqc.driver.util;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;

import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechSynthesizer;
import com.iflytek.cloud.SynthesizerListener;
import com.iflytek.cloud.util.ResourceUtil;

import java.io.IOException;

public class SpeechPlayer {
	
	private static SpeechSynthesizer synthesizer;
	private static MediaPlayer mediaPlayer ;
	
	public static void speak(final Context context,String text){
		// A new synthesizer is created on every call and overwrites the static field, so
		// stopSpeaking and release reach only the most recent one.
		synthesizer= SpeechSynthesizer.createSynthesizer(context, null);  
        
        // 根据合成引擎设置相应参数  
        synthesizer.setParameter("engine_type", "local");  
        // 设置合成发音人  
        synthesizer.setParameter("voice_name", "xiaoyan");  
        //设置合成语速  
        synthesizer.setParameter("speed", "60");  
        synthesizer.setParameter("volume", 90+"");  
        
        //设置播放器音频流类型  
        synthesizer.setParameter("stream_type", "3");  
        
        // A local engine needs resource files on disk, and buildTtsResourcePath supplies their
        // paths from assets.
        synthesizer.setParameter("tts_res_path", buildTtsResourcePath(context));  
        
        try{
        	synthesizer.startSpeaking(text, new SynthesizerListener() {
    			
    			@Override
    			public void onSpeakResumed() {
    			}
    			
    			@Override
    			public void onSpeakProgress(int percent, int beginPos, int endPos) {
                    Log.e("Example_driver_Main","onSpeakProgress:" + percent);
                    // Speech stops at the first progress callback that finds the app in the
                    // foreground, so a prompt plays through only while AppUtils.isAppForeground
                    // keeps returning false.
                    if(AppUtils.isAppForeground(context)) {
                        stopSpeaking();
                    }

    			}
    			
    			@Override
    			public void onSpeakPaused() {
    			}
    			
    			@Override
    			public void onSpeakBegin() {
    			}
    			
    			@Override
    			public void onEvent(int arg0, int arg1, int arg2, Bundle arg3) {
    			}
    			
    			@Override
    			public void onCompleted(SpeechError error) {
                    Log.e("Example_driver_Main", "Say:" + error);
    			}

                @Override
                public void onBufferProgress(int percent, int beginPos, int endPos, String info) {
                    Log.e("Example_driver_Main", "onBufferProgress:" + percent + "-----" + info);
                }


            });
        }catch(Exception e){
            // A failure to start is only logged; the caller is not told.
            Log.e("Example_driver_Main","Say_external_4:"+ e.getMessage());

        }
        Log.e("Example_driver_Main","Say_external_3:"+ context);
		
	}

	private static String buildTtsResourcePath(Context context) {
		// Joins the common engine file and the voice file with a semicolon. The voice file and
		// voice_name in speak name the same voice, so changing one means changing the other.
		StringBuffer tempBuffer = new StringBuffer();
		// 合成通用资源  
		tempBuffer.append(ResourceUtil.generateResourcePath(context, ResourceUtil.RESOURCE_TYPE.assets, "tts/common.jet"));
		tempBuffer.append(";");
		// 发音人资源  
		tempBuffer.append(ResourceUtil.generateResourcePath(context, ResourceUtil.RESOURCE_TYPE.assets, "tts/xiaoyan.jet"));
		return tempBuffer.toString();
	}
	
	public static void stopSpeaking(){
		// Only synthesized speech is stopped; audio from playLocalAudio keeps playing.
		if(synthesizer!=null)
			synthesizer.stopSpeaking();
	}
	
	private static MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer player) {
            // stop then reset returns the shared player to idle, ready for the next data source.
            player.stop();
            player.reset();
            Log.e("Example_driver_Main","--本地播放--onCompletion");
        }
    };
    
    private static MediaPlayer.OnErrorListener errorListener = new MediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(MediaPlayer player, int arg1, int arg2) {
            player.reset();
            Log.e("Example_driver_Main","--本地播放--onError");
            // The player is reset already, so the completion listener must not run: the error is handled.
            return true;
        }
    };
    
    public static void playLocalAudio(Context context,String filePath) {
		try{
			Log.e("Example_driver_Main","--本地播放--"+filePath+"---进入");
			// Opened before the player is touched, so a missing asset throws IOException and
			// leaves the player as it was. openFd also fails for assets stored compressed.
			AssetFileDescriptor assetDataSource = context.getAssets().openFd(filePath);
			// Created lazily and reused; release sets it back to null, so the next call builds a
			// fresh player.
			if(mediaPlayer==null){
				mediaPlayer = new MediaPlayer();
			}
			// setDataSource is only allowed in the idle state, so this reset lets a player that is
			// still playing or finished accept a new file.
			mediaPlayer.reset();
			mediaPlayer.setDataSource(assetDataSource.getFileDescriptor(), assetDataSource.getStartOffset(), assetDataSource.getLength());
			// The player keeps its own copy of the descriptor.
			assetDataSource.close();
			// 设置结束播放监听器  
    		mediaPlayer.setOnCompletionListener(completionListener);
    		// 设置发生错误监听器  
    		mediaPlayer.setOnErrorListener(errorListener);
			// prepare is synchronous and blocks the calling thread until the file is ready.
			mediaPlayer.prepare();
			mediaPlayer.start();
			Log.e("Example_driver_Main","--本地播放--"+filePath+"---开始");
		}catch(IllegalArgumentException e){
			Log.e("Example_driver_Main","--本地播放--"+filePath+"---"+e.getMessage());
	    	e.printStackTrace();
		}catch (IllegalStateException e) {
			Log.e("Example_driver_Main","--本地播放--"+filePath+"---"+e.getMessage());
	    	e.printStackTrace();
	    }catch (IOException e) {
	    	Log.e("Example_driver_Main","--本地播放--"+filePath+"---"+e.getMessage());
	    	e.printStackTrace();
	    }
	}
    
    public static void release (){
    	// Each release has its own try, so a failure freeing the player still lets the synthesizer
    	// be stopped and destroyed.
    	try{
	    	if(mediaPlayer!=null){
	    			mediaPlayer.release();
	    			mediaPlayer=null;
			}
    	}catch(Exception e){}
    	
    	try{
	    	if(synthesizer!=null){
    			synthesizer.stopSpeaking();
    			synthesizer.destroy();
	    	}
    	}catch(Exception e){}
    }
}
