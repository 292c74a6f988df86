/*
 * Builds the launcher page under Robolectric after an optional sign-in, gives background threads
 * half a second, then runs the queued main-thread work so the page shows its results. Every shown
 * text is printed by walking the view tree, the decor view is drawn into a bitmap and saved as
 * PNG, and Host.reset drops the singletons at the end.
 */
package com.alvalin.wechatpay.phoneside;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alvalin.wechatpay.phoneside.activity.WeChatPayMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Starts the app as its host would (mvn -B test -Dtest=AppLauncher): the Application from the manifest,
 * then the launcher page, whose texts are printed and whose screenshot goes to target/main-page.png.
 * -Dwechat.openid=ID signs in a WeChat account first.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppLauncher {

    @Test
    public void launch() throws Exception {
        // With no wechat.openid property set, this signs in with null.
        Host.signIn(System.getProperty("wechat.openid"));
        Activity page = Robolectric.buildActivity(WeChatPayMainActivity.class).setup().get();
        // The real sleep gives background threads time to finish before idle runs the main-thread
        // work they posted.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        View decor = page.getWindow().getDecorView();
        printTexts(decor);
        // The qualifiers give a 360 by 640 dp screen at xhdpi, two pixels per dp, so the decor is
        // laid out on a 720 by 1280 pixel screen.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/main-page.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: target/main-page.png");
        Host.reset();
    }

    /**
     * Hidden TextViews are skipped, and ViewGroups are searched whatever their visibility.
     * TextViews under a hidden group fail isShown and are not printed.
     */
    private static void printTexts(View view) {
        if (view instanceof TextView && view.isShown()) {
            System.out.println("text: " + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
