/*
 * Resolves Android resource ids by name at run time against the application's own package. init
 * must run first, since every getter reads the package name and Resources it stores. Plain ids
 * come from Resources.getIdentifier, which returns 0 for an unknown name. Styleable int arrays are
 * read from the generated R class by reflection instead.
 */
package com.qihoo.gamecenter.sdk.common.utils;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

public class ResourceIdResolver {
    private static String packageName;
    private static Resources resources;

    public static void init(Context context) {
        // Both values come from the application context, so they don't keep the passed context
        // reachable.
        packageName = context.getApplicationContext().getPackageName();
        resources = context.getApplicationContext().getResources();
    }

    public static int getArrayId(final String resourceName) {
        return resources.getIdentifier(resourceName, "array", packageName);
    }

    public static int getColorId(final String resourceName) {
        return resources.getIdentifier(resourceName, "color", packageName);
    }

    public static int getDimenId(final String resourceName) {
        return resources.getIdentifier(resourceName, "dimen", packageName);
    }

    public static int getDrawableId(final String resourceName) {
        return resources.getIdentifier(resourceName, "drawable", packageName);
    }

    public static int getViewId(final String resourceName) {
        return resources.getIdentifier(resourceName, "id", packageName);
    }

    public static int getLayoutId(final String resourceName) {
        return resources.getIdentifier(resourceName, "layout", packageName);
    }

    public static int getRawId(final String resourceName) {
        return resources.getIdentifier(resourceName, "raw", packageName);
    }

    public static int getStringId(final String resourceName) {
        return resources.getIdentifier(resourceName, "string", packageName);
    }

    public static int getStyleId(final String resourceName) {
        return resources.getIdentifier(resourceName, "style", packageName);
    }

    public static int getStyleableId(final String resourceName) {
        return resources.getIdentifier(resourceName, "styleable", packageName);
    }

    public static int[] getStyleableArray(final String resourceName) {
        return findStyleableArray(resourceName, "styleable", packageName);
    }

    public static int getAnimId(final String resourceName) {
        return resources.getIdentifier(resourceName, "anim", packageName);
    }

    /**
     * Loads <packageName>.R, finds the nested class whose name after '$' equals defType, and reads
     * the static int[] field named resName. Any failure is logged and yields null.
     */
    private static int[] findStyleableArray(final String resName, final String defType, final String packageName) {
        int[] result = null;
        // This works only when the R class sits in a Java package equal to the application package
        // name; otherwise Class.forName throws.
        final String rClassName = packageName + ".R";
        try {
            final Class<?> rclass = Class.forName(rClassName);
            final Class[] innerRClass = rclass.getClasses();
            Class Rstyleable = null;
            for (int i = 0; i < innerRClass.length; i++) {
                // For example, "com.example.R$styleable" splits into "com.example.R" and
                // "styleable"; the regex needs the escaped '$'.
                final String[] nameSplit = innerRClass[i].getName().split("\\$");
                if (nameSplit.length >= 2 && nameSplit[1].equals(defType)) {
                    Rstyleable = innerRClass[i];
                    break;
                }
            }
            if (Rstyleable != null) {
                // The argument to get is ignored because the field is static.
                result = (int[]) Rstyleable.getField(resName).get(resName);
            }
        } catch (Exception ex) {
            Log.e("ReflectResources", ex.toString());
        }
        return result;
    }
}
