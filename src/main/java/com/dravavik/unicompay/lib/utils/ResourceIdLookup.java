/*
 * Resolves Android resource IDs at runtime by reflecting over the app's generated R class instead
 * of using compile-time constants. getResourceId and getResourceIds load "<package>.R" and pick
 * the nested class whose name after "$" matches the type string. They then read the named static
 * field from that class. The typed helpers only pass one of the fixed type constants. Failed
 * lookups print the exception and return 0 or null instead of throwing.
 */
package com.dravavik.unicompay.lib.utils;

import android.content.Context;

/**
 * 根据layout name/id等名称到R里面查找真实资源ID
 */
public class ResourceIdLookup {

	/**
	 * Each type string must equal the text after "$" in a nested R class name, such as "layout"
	 * for R$layout.
	 */
	public static final String idType = "id";
	public static final String layoutType = "layout";
	public static final String drawableType = "drawable";
	public static final String animType = "anim";
	public static final String styleType = "style";
	public static final String styleableType = "styleable";
	public static final String rawType = "raw";
	public static final String stringType = "string";
	public static final String colorType = "color";

	public static int getLayoutId(Context context, String name) {
		return getResourceId(context, layoutType, name);
	}

	/**
	 * 在项目R文件中根据查找的name id值
	 */
	public static int getResourceId(Context context, String resourceType,
			String name) {
		// Stays 0 when any argument is null, no nested class matches, or reflection fails, so
		// callers must treat 0 as not found.
		int identifier = 0;
		if (context != null && resourceType != null && name != null) {
			String packageName = context.getPackageName();
			try {
				// R is located through the context's package name, so resources generated under a
				// different package are not seen.
				Class<?>[] classes = Class.forName(packageName + ".R")
						.getClasses();
				Class<?> resourceClass = null;
				for (int i = 0; i < classes.length; i++) {
					// For a nested class named "com.example.R$drawable", the split yields
					// "drawable" at index 1, which is what gets compared.
					if (classes[i].getName().split("\\$")[1]
							.equals(resourceType)) {
						resourceClass = classes[i];
						break;
					}
				}
				if (resourceClass != null) {
					// R fields are static, so the object passed to getInt is ignored.
					identifier = resourceClass.getField(name).getInt(
							resourceClass);
				}
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (NoSuchFieldException e) {
				e.printStackTrace();
			}
		}
		return identifier;
	}

	/**
	 * 在项目R文件中根据查找的id name
	 */
	public static int getViewId(Context context, String name) {
		return getResourceId(context, idType, name);
	}

	public static int[] getResourceIds(Context context, String resourceType,
			String name) {
		// Stays null when nothing matches or the field is not an array, which is how int[] fields
		// such as styleable entries are read.
		int[] identifier = null;
		if (context != null && resourceType != null && name != null) {
			String packageName = context.getPackageName();
			try {
				Class<?>[] classes = Class.forName(packageName + ".R")
						.getClasses();
				Class<?> resourceClass = null;
				for (int i = 0; i < classes.length; i++) {
					if (classes[i].getName().split("\\$")[1]
							.equals(resourceType)) {
						resourceClass = classes[i];
						break;
					}
				}
				// The field must be non-null and an array before the cast to int[].
				if (resourceClass != null
						&& resourceClass.getField(name).get(resourceClass) != null
						&& resourceClass.getField(name).get(resourceClass)
								.getClass().isArray()) {
					identifier = (int[]) resourceClass.getField(name).get(
							resourceClass);
				}
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (NoSuchFieldException e) {
				e.printStackTrace();
			}
		}
		return identifier;
	}

	public static int getStringId(Context context, String name) {
		return getResourceId(context, stringType, name);
	}

	public static int getAnimId(Context context, String name) {
		return getResourceId(context, animType, name);
	}

	public static int getDrawableId(Context context, String name) {
		return getResourceId(context, drawableType, name);
	}

	public static int getStyleId(Context context, String name) {
		return getResourceId(context, styleType, name);
	}

}
