package com.velvinex.wanglezhuanche.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.velvinex.wanglezhuanche.ui.MainActivity;

/**
 * One page of the guide pager: an image, and on the last page a button into the app.
 */
public class GuideFragment extends Fragment {
    private int imageRes;
    private boolean showNext;

    public void loadImage(int imageRes) {
        this.imageRes = imageRes;
    }

    public void showNextBtn() {
        showNext = true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout page = new FrameLayout(inflater.getContext());
        ImageView image = new ImageView(inflater.getContext());
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        image.setImageResource(imageRes);
        page.addView(image, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (showNext) {
            Button next = new Button(inflater.getContext());
            next.setText("立即体验");
            next.setOnClickListener(v -> {
                startActivity(new Intent(getActivity(), MainActivity.class));
                getActivity().finish();
            });
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
            params.bottomMargin = 120;
            page.addView(next, params);
        }
        return page;
    }
}
