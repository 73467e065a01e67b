/*
 * Stateless static helpers. They open URLs, the dialer and email apps, search view trees, tint
 * images, convert sizes and detect tablets, each using the Context it is given.
 */
package fr.torrolix.helpers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.util.Patterns;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.ColorInt;
import androidx.annotation.ColorRes;
import androidx.annotation.DrawableRes;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

import fr.torrolix.R;
import fr.torrolix.articleDetail.WebViewActivity;

public class Helper {

    /**
     * Opens the URL outside the app.
     */
    public static void openURL(Context c, String url) {
        // startActivity throws ActivityNotFoundException when no installed app handles the URL.
        c.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /**
     * Opens the URL inside the app, under the given title.
     */
    public static void showWebPage(Activity a, String url, String title) {
        // A null title becomes an empty string.
        WebViewActivity.Companion.start(a, url, title != null ? title : "");
    }

    public static boolean checkEmail(String email) {
        // matches requires the whole string to be an address, not just contain one.
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    public static void dialPhoneNumber(Context c, String number) {
        // ACTION_DIAL only fills in the dialer, so no call permission is needed.
        c.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number)));
    }

    public static void composeEmail(Context c, String[] addresses) {
        // SENDTO with a bare mailto: URI limits the chooser to email apps. The recipients go in
        // EXTRA_EMAIL.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_EMAIL, addresses);
        c.startActivity(intent);
    }

    /**
     * Every view of that class under the parent, at any depth.
     */
    public static <T extends View> List<T> findChildrenByClass(ViewGroup parent, Class<T> cls) {
        List<T> found = new ArrayList<>();
        // Depth-first, with each child checked before its descendants. A ViewGroup of the wanted
        // class is both added and searched.
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (cls.isInstance(child)) {
                found.add(cls.cast(child));
            }
            if (child instanceof ViewGroup) {
                found.addAll(findChildrenByClass((ViewGroup) child, cls));
            }
        }
        return found;
    }

    public static void setColorFilter(Context c, ImageView iv, @ColorRes int color) {
        setColorFilter(iv, ContextCompat.getColor(c, color));
    }

    public static void setColorFilter(ImageView iv, @ColorInt int color) {
        // SRC_ATOP paints the colour only over the image's non-transparent pixels.
        iv.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
    }

    /**
     * The toolbar and the tabs under it, each one action bar high.
     */
    public static float getAppBarHeigh(Context c) {
        // Returns pixels. For example, a 56 px action bar gives 112.0.
        return 2 * c.getResources().getDimensionPixelSize(R.dimen.action_bar_size);
    }

    public static float getValueInPX(float dp, Context c) {
        // Converts dp to pixels with the screen density. For example, 8 dp at density 2.0 gives
        // 16.0.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, c.getResources().getDisplayMetrics());
    }

    public static Drawable nmPlusGradient(Context c) {
        // Runs horizontally from colorAccent on the left to accent_2 on the right.
        return new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[]{
                ContextCompat.getColor(c, R.color.colorAccent), ContextCompat.getColor(c, R.color.accent_2)});
    }

    public static boolean isTablet(Context c) {
        // A device with a smallest width of 600 dp or more counts as a tablet. For example, 411 dp
        // returns false.
        return c.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    public static void setImageResource(Context c, ImageView iv, @DrawableRes int res) {
        // ContextCompat.getDrawable resolves the drawable with the context's theme.
        iv.setImageDrawable(ContextCompat.getDrawable(c, res));
    }
}
