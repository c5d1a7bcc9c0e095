/*
 * Boots the app under Robolectric with native graphics, brings the sign-in activity through its
 * setup lifecycle, and checks its texts and input fields from the decor view. screenshot() then
 * draws that same decor view into an ARGB bitmap and saves it as a PNG, so the image shows the
 * screen the assertions checked.
 */
package com.mt.wbl.android;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.mt.wbl.android.activity.LoginAndRegisterActivity;
import com.mt.wbl.android.app.WBLApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The start: the application and the launcher against the server stand-in. Prints the texts on
 * the screen and writes a screenshot to target/screenshots/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartAppTest extends AppTestSupport {

    @Test
    public void startsOnTheSignInForm() throws Exception {
        assertNotNull(WBLApplication.getInstance());
        // setup() runs create, start and resume and makes the window visible, so the views are
        // laid out and isShown() can return true.
        LoginAndRegisterActivity activity = Robolectric.buildActivity(LoginAndRegisterActivity.class)
                .setup().get();
        View root = activity.getWindow().getDecorView();
        List<String> texts = new ArrayList<>();
        collectTexts(root, texts);
        System.out.println("Screen texts: " + texts);
        assertTrue(texts.contains("登录"));
        assertTrue(activity.findViewById(R.id.et_login_mobile).isShown());
        assertTrue(activity.findViewById(R.id.et_login_password).isShown());
        screenshot(root, new File("target/screenshots/start.png"));
    }

    static void screenshot(View root, File file) throws Exception {
        // The root must already have a size; a width or height of 0 makes createBitmap throw
        // IllegalArgumentException.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // Creates the folders under the working directory if needed; the quality value of 100 is
        // ignored for lossless PNG.
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("Screenshot: " + file.getAbsolutePath());
    }
}
