/*
 * Loads images from the application's root directory on disk, returning null when that directory
 * is not set; country flags come from a density-specific folder and cards from a content folder.
 */
package eu.europa.ec.ehic.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import eu.europa.ec.ehic.application.EHICApplication;

import java.util.Locale;

public class BitmapUtil {

    public static Bitmap getCountryFlag(Context context, String flagName){

        if (EHICApplication.getInstance().getRootDirectory() == null){
            return null;
        }

        // With density qualifier D, flagName "fr" resolves to /countries/flags/D/Flag_FR.png;
        // Locale.ROOT keeps upper-casing independent of device language.
        String flagResource = "/countries/flags/"+
                EHICApplication.getInstance().getDensityQualifier()+
                "/Flag_"+flagName.toUpperCase(Locale.ROOT)+".png";

        return BitmapFactory.decodeFile(EHICApplication.getInstance().getRootDirectory().getAbsolutePath()+
                flagResource);

    }

    public static Bitmap getCard(Context context, String relativePath){

        if (EHICApplication.getInstance().getRootDirectory() == null){
            return null;
        }

        return BitmapFactory.decodeFile(EHICApplication.getInstance().getRootDirectory().getAbsolutePath()+
                "/content/"+relativePath);

    }

}
