/*
 * Reads the current ringer mode from AudioManager. Each method returns true only for its own mode,
 * so in silent mode both return false.
 */
package com.syvotec.woreply.util;

import android.content.Context;
import android.media.AudioManager;

public class RingerModeUtil {
    public static boolean isVibrateMode(Context context){
        AudioManager audioMgr = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        int currRingerMode = audioMgr.getRingerMode();
        if(currRingerMode == AudioManager.RINGER_MODE_VIBRATE){
            return true;
        }else{
            return false;
        }
    }
    /**
     * Vibrate and silent both give false here, so this is not simply the inverse of isVibrateMode.
     */
    public static boolean isNormalMode(Context context){
        AudioManager audioMgr = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        int currRingerMode = audioMgr.getRingerMode();
        if(currRingerMode == AudioManager.RINGER_MODE_NORMAL){
            return true;
        }else{
            return false;
        }
    }
}
