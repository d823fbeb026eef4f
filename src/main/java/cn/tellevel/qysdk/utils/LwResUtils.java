/*
 * Looks up SDK resource ids by name and type through LwCommonUtils, using the context held by the
 * QuYouSdk singleton.
 */
package cn.tellevel.qysdk.utils;

import cn.tellevel.qysdk.QuYouSdk;

/**
 * 按名称查找SDK资源id (0 when the name is not packed)
 */
public class LwResUtils {

    public static int getDrawableRes(String name) {
        // The lookup needs QuYouSdk to already hold a context.
        return LwCommonUtils.getResourcesID(name, "drawable", QuYouSdk.getInstance().getContext());
    }

    public static int getStyleRes(String name) {
        return LwCommonUtils.getResourcesID(name, "style", QuYouSdk.getInstance().getContext());
    }
}
