/*
 * Shows the image at the "url" argument full screen, loaded with Picasso into the inflated
 * ImageView.
 */
package quadatro.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.igotitinc.igilibraryv2.R;
import com.squareup.picasso.Picasso;

/**
 * Full-screen image of the "url" argument.
 */
public class IGIImageFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ImageView imageView = (ImageView) inflater.inflate(R.layout.fragment_igi_image, container, false);
        // Missing arguments, a missing url or an empty one leave the image view blank instead of
        // starting a load.
        String url = getArguments() != null ? getArguments().getString("url") : null;
        if (url != null && !url.isEmpty()) {
            Picasso.get().load(url).into(imageView);
        }
        return imageView;
    }
}
