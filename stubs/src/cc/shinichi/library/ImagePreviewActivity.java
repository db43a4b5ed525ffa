// Stand-in for BigImageViewPager (cc.shinichi.library): the full-screen preview that ImagePreview
// starts. A support ViewPager pages through the pictures (loaded with Glide) from the chosen one, with
// "n/total" on top and the close and download buttons if asked for. A picture zooms with two fingers
// (between the min and max scale) or a double tap (medium / back), pans when zoomed, closes on a tap
// if click-close is on, and closes when dragged up or down far enough if drag-close is on.
package cc.shinichi.library;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class ImagePreviewActivity extends Activity {
    private ImagePreview preview;
    private ViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        preview = ImagePreview.getInstance();
        final int count = preview.imageInfoList.size();
        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);

        viewPager = new ViewPager(this);
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return count;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // Each page here is a plain ImageView that Glide fills with the whole picture and
                // that zooms through its view scale, whereas the library shows pictures in a
                // SubsamplingScaleImageView, so large pictures are not loaded in tiles in this
                // stub.
                PhotoView page = new PhotoView(ImagePreviewActivity.this);
                Glide.with(ImagePreviewActivity.this).load(preview.getUrl(position)).into(page);
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        root.addView(viewPager);

        final TextView indicator = new TextView(this);
        indicator.setTextColor(Color.WHITE);
        indicator.setTextSize(16);
        indicator.setPadding(0, dp(16), 0, 0);
        indicator.setText((preview.index + 1) + "/" + count);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                indicator.setText((position + 1) + "/" + count);
            }
        });
        if (preview.showIndicator && count > 1) {
            root.addView(indicator, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL));
        }
        if (preview.showCloseButton) {
            root.addView(button(preview.closeIconResId, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            }), new FrameLayout.LayoutParams(dp(48), dp(48), Gravity.TOP | Gravity.START));
        }
        if (preview.showDownButton) {
            root.addView(button(preview.downIconResId, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    download(preview.getUrl(viewPager.getCurrentItem()));
                }
            }), new FrameLayout.LayoutParams(dp(48), dp(48), Gravity.BOTTOM | Gravity.END));
        }
        viewPager.setCurrentItem(preview.index);
        setContentView(root);
    }

    private ImageView button(int iconResId, View.OnClickListener listener) {
        ImageView button = new ImageView(this);
        button.setImageResource(iconResId);
        button.setPadding(dp(12), dp(12), dp(12), dp(12));
        button.setOnClickListener(listener);
        return button;
    }

    /** Saves the picture at url into the folder given to ImagePreview. */
    private void download(final String url) {
        final Context context = getApplicationContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                String message;
                try {
                    File source = Glide.with(context).asFile().load(url).submit().get();
                    // Here folderName is used as a path exactly as given, whereas the library
                    // saves into a folder of that name under the external storage directory.
                    File folder = new File(preview.folderName);
                    folder.mkdirs();
                    File target = new File(folder, "IMG_" + System.currentTimeMillis() + ".jpg");
                    try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(target)) {
                        byte[] buffer = new byte[8192];
                        for (int n; (n = in.read(buffer)) > 0; ) {
                            out.write(buffer, 0, n);
                        }
                    }
                    message = "已保存至" + target.getPath();
                } catch (Exception e) {
                    message = "保存失败";
                }
                final String text = message;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }).start();
    }

    private int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }

    /** One picture, with zoom, pan, tap to close and drag to close. */
    private class PhotoView extends ImageView {
        private final ScaleGestureDetector scaleDetector;
        private final GestureDetector gestureDetector;
        private float scale = preview.minScale;

        PhotoView(Context context) {
            super(context);
            setScaleType(ScaleType.FIT_CENTER);
            setScaleX(scale);
            setScaleY(scale);
            scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                @Override
                public boolean onScale(ScaleGestureDetector detector) {
                    zoomTo(Math.max(preview.minScale, Math.min(preview.maxScale, scale * detector.getScaleFactor())), false);
                    return true;
                }
            });
            gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onDown(MotionEvent e) {
                    return true;
                }

                @Override
                public boolean onSingleTapConfirmed(MotionEvent e) {
                    if (preview.enableClickClose) {
                        finish();
                    }
                    return true;
                }

                @Override
                public boolean onDoubleTap(MotionEvent e) {
                    zoomTo(scale > preview.minScale ? preview.minScale : preview.mediumScale, true);
                    return true;
                }

                @Override
                public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                    if (scale > preview.minScale) {
                        setTranslationX(getTranslationX() - dx);
                        setTranslationY(getTranslationY() - dy);
                    } else if (preview.enableDragClose && Math.abs(dy) > Math.abs(dx)) {
                        setTranslationY(getTranslationY() - dy);
                    }
                    return true;
                }
            });
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            scaleDetector.onTouchEvent(event);
            gestureDetector.onTouchEvent(event);
            boolean zoomed = scale > preview.minScale;
            getParent().requestDisallowInterceptTouchEvent(zoomed || event.getPointerCount() > 1);
            int action = event.getActionMasked();
            if (!zoomed && (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)) {
                if (Math.abs(getTranslationY()) > getHeight() / 4f) {
                    finish();
                } else {
                    animate().translationY(0).setDuration(preview.zoomTransitionDuration);
                }
            }
            return true;
        }

        private void zoomTo(float target, boolean animate) {
            scale = target;
            float translationX = target > preview.minScale ? getTranslationX() : 0;
            float translationY = target > preview.minScale ? getTranslationY() : 0;
            if (animate) {
                animate().scaleX(target).scaleY(target).translationX(translationX).translationY(translationY)
                        .setDuration(preview.zoomTransitionDuration);
            } else {
                setScaleX(target);
                setScaleY(target);
                setTranslationX(translationX);
                setTranslationY(translationY);
            }
        }
    }
}
