package com.belravel.nba.mobile.util.urlresolver.resolvers;

import android.content.Context;
import android.content.Intent;

import com.belravel.common.android.util.AbstractYcUrlResolver;
import com.belravel.common.android.util.YCUrl;
import com.belravel.nba.mobile.selrodor.SelroDorActivity;
import com.igotitapp.saints.R;

/**
 * Opens the photo share to the video board (feature SELRODOR).
 */
public class SelroDorActivityResolver extends AbstractYcUrlResolver {

    /**
     * The video board's upload URL and the service the shares are filed under: the app's settings,
     * read when first needed.
     */
    public static String videoBoardUrl;
    public static int serviceId;

    @Override
    public Intent resolve(YCUrl url, Context context) {
        if (videoBoardUrl == null) {
            videoBoardUrl = context.getString(R.string.selrodor_video_board_url);
        }
        if (serviceId == 0) {
            serviceId = context.getResources().getInteger(R.integer.selrodor_service_id);
        }
        return new Intent(context, SelroDorActivity.class)
                .putExtra(SelroDorActivity.EXTRA_UPLOAD_URL, videoBoardUrl)
                .putExtra(SelroDorActivity.EXTRA_SERVICE_ID, serviceId);
    }

    @Override
    public String[] getFeatures() {
        return new String[]{"SELRODOR"};
    }
}
