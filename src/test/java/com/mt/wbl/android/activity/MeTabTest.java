/*
 * Tests the me tab of MainActivity and the screens its rows open, checking each change both on
 * screen and in the profile the server returns. Every test starts signed in. The @After method
 * clears wbl.server.version so a version set in one test doesn't reach the next. next follows a
 * started intent into a built activity, while starts and toast give conditions for waitFor. crop
 * answers the crop request, waits for the upload key to reach the profile and compares the stored
 * bytes with the cropped file. Several tests point wbl.server at an unreachable address to make a
 * request fail partway through a flow.
 */
package com.mt.wbl.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.mt.wbl.android.AppTestSupport;
import com.mt.wbl.android.TestProvider;
import com.mt.wbl.android.R;
import com.mt.wbl.android.app.WBLApplication;
import com.mt.wbl.android.constant.Constant;
import com.mt.wbl.android.dao.UserDao;
import com.mt.wbl.android.entity.User;
import com.mt.wbl.android.util.MD5Util;
import com.mt.wbl.android.widget.WheelView.WheelView;

import cn.jpush.android.api.JPushInterface;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The me tab's jobs (issue #11) from its screens against the stand-ins, then its rules.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class MeTabTest extends AppTestSupport {

    /**
     * Tests read access_token, uqid and mobile from it.
     */
    private JSONObject account;
    private MainActivity main;

    @Before
    public void signIn() throws Exception {
        account = signedInAccount();
    }

    @After
    public void serverVersion() {
        System.clearProperty("wbl.server.version");
    }

    /** The main screen on the me tab, once the calendar tab has signed in again. */
    private void openMeTab() throws Exception {
        // The token is captured before MainActivity is built, because the main screen replaces it
        // when it signs in again. Waiting for a different token keeps the tab clicks behind that
        // sign-in.
        final String token = WBLApplication.getInstance().getToken();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> !token.equals(WBLApplication.getInstance().getToken()));
        main.findViewById(R.id.tv_main_tab_myself).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Consumes the next started intent, checks its target class and builds that screen from the
     * same intent, so extras pass through as the app set them.
     */
    private static <T extends Activity> T next(Activity from, Class<T> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    private static Callable<Boolean> starts(Activity from, Class<?> target) {
        return () -> {
            // Only peeks, so a later next() can still take the same intent.
            Intent next = shadowOf(from).peekNextStartedActivity();
            return next != null && next.getComponent().getClassName().equals(target.getName());
        };
    }

    private static Callable<Boolean> toast(String text) {
        return () -> text.equals(ShadowToast.getTextOfLatestToast());
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static View popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    private static int drawableOf(View image) {
        // getCreatedFromResId gives the drawable's resource id. A drawable that was not loaded
        // from a resource reports -1.
        return shadowOf(((ImageView) image).getDrawable()).getCreatedFromResId();
    }

    private JSONObject profile() throws Exception {
        return api("GET", "/v1/user/property?access_token=" + account.getString("access_token"), null)
                .getJSONObject("user_info");
    }

    private String uqid() throws Exception {
        return account.getString("uqid");
    }


    /** Writes a picture where the camera or the crop screen was told to write it. */
    private static File writePicture(Uri uri) throws Exception {
        // Writes a 48 by 48 PNG at the uri's path and creates missing parent folders first.
        File file = new File(uri.getPath());
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return file;
    }

    /** Answers the crop screen the picture started, and returns the key the upload should use. */
    private String crop(MyselfInfoActivity info, Uri picture, String folder) throws Exception {
        // The crop request must act on the picture just taken or picked.
        Intent crop = shadowOf(info).getNextStartedActivity();
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        assertEquals(picture, crop.getData());
        // The cropped picture goes to the output extra the crop request named. Its file name
        // becomes the last part of the upload key.
        File cropped = writePicture((Uri) crop.getParcelableExtra("output"));
        shadowOf(info).receiveResult(crop, Activity.RESULT_OK, new Intent());
        // For example, folder "avatar" gives avatar/<uqid>/<cropped file name>.
        String key = folder + "/" + uqid() + "/" + cropped.getName();
        waitFor(() -> key.equals(profile().getString(folder)));
        // Fetches the stored object from the test server by key and compares it byte for byte with
        // the cropped file.
        InputStream stored = new URL(server.url() + "/" + key).openStream();
        assertArrayEquals(java.nio.file.Files.readAllBytes(cropped.toPath()), stored.readAllBytes());
        return key;
    }

    @Test
    public void meTabShowsTheAccountAndItsRowsOpenTheirScreens() throws Exception {
        openMeTab();
        // A new account shows "用户" plus its uqid as its name.
        assertEquals("用户" + uqid(), text(main, R.id.tv_myself_name));
        assertEquals("账号 : " + account.getString("mobile"), text(main, R.id.tv_myself_id));
        // The rows and screens are paired by index, and each click must start the matching screen.
        int[] rows = {R.id.rl_myself_icon_name_id, R.id.rl_myself_collect, R.id.rl_myself_password_setting,
                R.id.rl_myself_about_wbl};
        Class<?>[] screens = {MyselfInfoActivity.class, CollectionActivity.class, PasswordSettingActivity.class,
                AboutWBLActivity.class};
        for (int i = 0; i < rows.length; i++) {
            main.findViewById(rows[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void avatarFromTheCameraAndCoverFromTheGalleryAreCroppedUploadedAndSaved() throws Exception {
        // Lets the gallery uri resolve to a file through the media scan provider.
        Robolectric.setupContentProvider(TestProvider.MediaScan.class, MediaStore.AUTHORITY);
        MyselfInfoActivity info = Robolectric.buildActivity(MyselfInfoActivity.class).setup().get();
        info.findViewById(R.id.iv_myself_information_icon).performClick();
        popup().findViewById(R.id.btn_popup_window_photograph).performClick();
        Intent camera = shadowOf(info).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri photo = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        writePicture(photo);
        shadowOf(info).receiveResult(camera, Activity.RESULT_OK, null);
        String avatar = crop(info, photo, "avatar");
        assertEquals(avatar, new UserDao(info).getUser().getAvatar());

        info.findViewById(R.id.iv_myself_information_bg).performClick();
        popup().findViewById(R.id.btn_popup_window_pickPhoto).performClick();
        Intent gallery = shadowOf(info).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        Uri picked = Uri.parse("content://media/external/images/media/7");
        shadowOf(info).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(picked));
        String cover = crop(info, picked, "cover");
        assertEquals(cover, new UserDao(info).getUser().getCover());
        // Once a cover is set, the background hint is hidden.
        assertEquals(View.GONE, info.findViewById(R.id.tv_myself_information_background).getVisibility());
    }

    @Test
    public void nicknameSignatureAndSexAreEditedOnTheirScreensAndShown() throws Exception {
        ActivityController<MyselfInfoActivity> controller = Robolectric.buildActivity(MyselfInfoActivity.class).setup();
        MyselfInfoActivity info = controller.get();
        // The stored sex starts as 男, and the sign row shows "这个人很懒" while the sign editor opens
        // empty.
        assertEquals("男", text(info, R.id.tv_myself_information_sex));
        assertEquals("这个人很懒", text(info, R.id.tv_myself_information_sign));

        touch(info.findViewById(R.id.rl_myself_information_name));
        UpdateInfoNameActivity name = next(info, UpdateInfoNameActivity.class);
        assertEquals("用户" + uqid(), text(name, R.id.et_update_name));
        type(name, R.id.et_update_name, "小明");
        name.findViewById(R.id.btn_update_name_save).performClick();
        waitFor(name::isFinishing);

        touch(info.findViewById(R.id.rl_myself_information_sign));
        MySignActivity sign = next(info, MySignActivity.class);
        assertEquals("", text(sign, R.id.et_my_sign));
        type(sign, R.id.et_my_sign, "天天向上");
        sign.findViewById(R.id.btn_my_sign_save).performClick();
        waitFor(sign::isFinishing);

        touch(info.findViewById(R.id.rl_myself_information_sex));
        SexSelectActivity sex = next(info, SexSelectActivity.class);
        assertEquals(View.VISIBLE, sex.findViewById(R.id.iv_sex_select_man).getVisibility());
        assertEquals(View.GONE, sex.findViewById(R.id.iv_sex_select_women).getVisibility());
        sex.findViewById(R.id.rl_sex_select_women).performClick();
        waitFor(sex::isFinishing);

        // The info screen reloads the stored values only when it resumes, so pausing and resuming
        // shows the three edits.
        controller.pause().resume();
        assertEquals("小明", text(info, R.id.tv_myself_information_name));
        assertEquals("天天向上", text(info, R.id.tv_myself_information_sign));
        assertEquals("女", text(info, R.id.tv_myself_information_sex));
        JSONObject profile = profile();
        assertEquals("小明", profile.getString("nickname"));
        assertEquals("天天向上", profile.getString("about_me"));
        assertEquals("女", profile.getString("gender"));
    }

    @Test
    public void regionIsPickedOnTheWheelsAndTheQrCardShowsTheProfile() throws Exception {
        UserDao userDao = new UserDao(RuntimeEnvironment.getApplication());
        User user = userDao.getUser();
        // Saved before the info screen opens so the card shows the female icon.
        user.setGender("女");
        userDao.saveUser(user);
        MyselfInfoActivity info = Robolectric.buildActivity(MyselfInfoActivity.class).setup().get();
        touch(info.findViewById(R.id.rl_myself_information_region));
        ((WheelView) popup().findViewById(R.id.province_picker)).setCurrentItem(2);
        ((WheelView) popup().findViewById(R.id.city_picker)).setCurrentItem(1);
        popup().findViewById(R.id.tv_popup_window_confirm).performClick();
        waitFor(() -> "广东深圳".equals(text(info, R.id.tv_myself_information_region)));
        // The region is stored on the server as two fields, city and area.
        assertEquals("广东", profile().getString("city"));
        assertEquals("深圳", profile().getString("area"));

        touch(info.findViewById(R.id.rl_myself_information_quickmark));
        MyQuickMarkActivity card = next(info, MyQuickMarkActivity.class);
        assertEquals("用户" + uqid(), text(card, R.id.iv_myself_quickmark_name));
        assertEquals("广东 深圳", text(card, R.id.iv_myself_quickmark_location));
        assertEquals(R.drawable.ic_female, drawableOf(card.findViewById(R.id.iv_myself_quickmark_sex)));
        Bitmap qr = ((android.graphics.drawable.BitmapDrawable) ((ImageView) card.findViewById(R.id.iv_myself_quickmark))
                .getDrawable()).getBitmap();
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        // Decodes the card's QR bitmap from its pixels with ZXing. The text must be the scan link
        // ending in the uqid.
        String link = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)))).getText();
        assertEquals("http://app.example/scan?ref=" + uqid(), link);
        card.findViewById(R.id.titlelay_back_layout).performClick();
        assertTrue(card.isFinishing());
    }

    @Test
    public void changingThePasswordSignsOutAndOnlyTheNewOneSignsIn() throws Exception {
        openMeTab();
        main.findViewById(R.id.rl_myself_password_setting).performClick();
        PasswordSettingActivity settings = next(main, PasswordSettingActivity.class);
        type(settings, R.id.et_password_setting_old_password, "wrong12");
        type(settings, R.id.et_password_setting_new_password, "newpass1");
        type(settings, R.id.et_password_setting_commit, "newpass1");
        settings.findViewById(R.id.titlelay_right_layout).performClick();
        // The wrong old password is caught at once, so the toast is read without waiting.
        assertEquals("输入密码不正确", ShadowToast.getTextOfLatestToast());

        type(settings, R.id.et_password_setting_old_password, "secret1");
        settings.findViewById(R.id.titlelay_right_layout).performClick();
        // A correct change signs out and opens the sign-in screen. The settings and main screens
        // both finish.
        waitFor(starts(settings, LoginAndRegisterActivity.class));
        assertTrue(settings.isFinishing());
        assertTrue(main.isFinishing());

        LoginAndRegisterActivity login = next(settings, LoginAndRegisterActivity.class);
        assertFalse(login.isFinishing());
        type(login, R.id.et_login_mobile, account.getString("mobile"));
        type(login, R.id.et_login_password, "secret1");
        login.findViewById(R.id.btn_login).performClick();
        // The old password is refused and the new one signs in.
        waitFor(toast("密码错误"));
        type(login, R.id.et_login_password, "newpass1");
        login.findViewById(R.id.btn_login).performClick();
        waitFor(starts(login, MainActivity.class));
    }

    @Test
    public void aFailedSignOutOrARefusedChangeClosesThePasswordDialog() throws Exception {
        PasswordSettingActivity settings = Robolectric.buildActivity(PasswordSettingActivity.class).setup().get();
        type(settings, R.id.et_password_setting_old_password, "secret1");
        type(settings, R.id.et_password_setting_new_password, "newpass1");
        type(settings, R.id.et_password_setting_commit, "newpass1");
        settings.findViewById(R.id.titlelay_right_layout).performClick();
        // The address is switched after the click, so the change reaches the server but the
        // sign-out that follows fails.
        System.setProperty("wbl.server", "http://127.0.0.1:1"); // the network drops before the sign-out
        waitFor(toast("网络异常,请检查网络设置"));
        assertFalse(settings.progressDialog.isShowing());

        // The password was already changed by the first attempt, so the server now refuses secret1
        // as the old password.
        System.setProperty("wbl.server", server.url()); // the server now refuses the old password
        type(settings, R.id.et_password_setting_new_password, "newpass2");
        type(settings, R.id.et_password_setting_commit, "newpass2");
        settings.findViewById(R.id.titlelay_right_layout).performClick();
        waitFor(toast("原密码错误"));
        assertFalse(settings.progressDialog.isShowing());
    }

    @Test
    public void aFailedAvatarUploadKeepsTheOldAvatar() throws Exception {
        MyselfInfoActivity info = Robolectric.buildActivity(MyselfInfoActivity.class).setup().get();
        info.findViewById(R.id.iv_myself_information_icon).performClick();
        popup().findViewById(R.id.btn_popup_window_pickPhoto).performClick();
        Intent gallery = shadowOf(info).getNextStartedActivity();
        shadowOf(info).receiveResult(gallery, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        Intent crop = shadowOf(info).getNextStartedActivity();
        writePicture((Uri) crop.getParcelableExtra("output"));
        shadowOf(info).receiveResult(crop, Activity.RESULT_OK, new Intent());
        // Switched once the crop result is in, so the upload fails after it has started.
        System.setProperty("wbl.server", "http://127.0.0.1:1"); // the network drops once the token is asked for
        waitFor(() -> !info.progressDialog.isShowing() && settled());
        assertEquals("更新失败", ShadowToast.getTextOfLatestToast());
        // The avatar stays the string "null", locally and on the server.
        assertEquals("null", new UserDao(info).getUser().getAvatar());
        assertEquals("null", profile().getString("avatar"));
    }

    @Test
    public void confirmingTheRegionUnturnedKeepsTheStoredOne() throws Exception {
        UserDao userDao = new UserDao(RuntimeEnvironment.getApplication());
        User user = userDao.getUser();
        user.setCity("广东");
        user.setArea("深圳");
        userDao.saveUser(user);
        MyselfInfoActivity info = Robolectric.buildActivity(MyselfInfoActivity.class).setup().get();
        touch(info.findViewById(R.id.rl_myself_information_region));
        // Confirming without turning the wheels keeps the stored region, so the wheels must start
        // on it.
        popup().findViewById(R.id.tv_popup_window_confirm).performClick();
        waitFor(toast("更新成功"));
        assertEquals("广东深圳", text(info, R.id.tv_myself_information_region));
        assertEquals("深圳", profile().getString("area"));
    }

    @Test
    public void pushSwitchSilencesPushAndChatAndStaysSet() throws Exception {
        openMeTab();
        View push = main.findViewById(R.id.iv_myself_push_news);
        assertEquals(R.drawable.push_on, drawableOf(push));
        push.performClick();
        assertEquals(R.drawable.push_off, drawableOf(push));
        // Turning push off sets a silence window covering the whole day and turns off the chat's
        // sound and vibration.
        assertEquals("00:00-23:59", JPushInterface.getSilenceTime(main));
        assertFalse(EMChatManager.getInstance().getChatOptions().getNoticedBySound());
        assertFalse(EMChatManager.getInstance().getChatOptions().getNoticedByVibrate());

        // Reopening shows the switch still off, so the setting is stored rather than kept in the
        // screen.
        openMeTab();
        push = main.findViewById(R.id.iv_myself_push_news);
        assertEquals(R.drawable.push_off, drawableOf(push));
        push.performClick();
        assertEquals(R.drawable.push_on, drawableOf(push));
        // Turning it back on sets an empty silence window and turns sound back on.
        assertEquals("00:00-00:00", JPushInterface.getSilenceTime(main));
        assertTrue(EMChatManager.getInstance().getChatOptions().getNoticedBySound());
    }

    @Test
    public void clearingTheChatHistoryDeletesEveryConversation() throws Exception {
        String friend = registerOnServer(newMobile(), MD5Util.encode("secret1")).getString("uqid");
        // A direct message from a new account with a fixed msg_id.
        api("POST", "/chat/messages", new JSONObject().put("from", friend).put("to", uqid()).put("type", "txt")
                .put("text", "你好").put("msg_id", "m" + friend).toString());
        openMeTab();
        main.findViewById(R.id.tv_main_tab_chat).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        EMChatManager.getInstance().fetchNewMessagesNow();
        ListView chats = (ListView) main.findViewById(R.id.list);
        // The chat tab is refreshed so the fetched message is shown, giving a list count of 2.
        MainActivity.tabRecentlyFragment.refresh();
        waitFor(() -> chats.getAdapter().getCount() == 2);

        main.findViewById(R.id.tv_main_tab_myself).performClick();
        main.findViewById(R.id.rl_myself_memory_clear).performClick();
        popup().findViewById(R.id.bt_popup_clear_memory_sure).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Clearing deletes every conversation, and the chat list drops to 1.
        assertTrue(EMChatManager.getInstance().getAllConversations().isEmpty());
        assertEquals(1, chats.getAdapter().getCount());
    }

    @Test
    public void signingOutEndsTheSessionAndTheNextStartAsksToSignIn() throws Exception {
        openMeTab();
        String token = WBLApplication.getInstance().getToken();
        main.findViewById(R.id.rl_myself_log_out).performClick();
        popup().findViewById(R.id.bt_popup_logout_sure).performClick();
        waitFor(starts(main, LoginAndRegisterActivity.class));
        assertTrue(main.isFinishing());
        assertFalse(next(main, LoginAndRegisterActivity.class).isFinishing());
        assertNull(EMChatManager.getInstance().getCurrentUser());
        // The old token no longer works, so the profile request returns status 0.
        assertEquals(0, api("GET", "/v1/user/property?access_token=" + token, null).getInt("status"));

        LoginAndRegisterActivity restarted = Robolectric.buildActivity(LoginAndRegisterActivity.class).setup().get();
        assertFalse(restarted.isFinishing());
        // A fresh sign-in screen stays open and starts nothing, so no session survives.
        assertNull(shadowOf(restarted).getNextStartedActivity());
    }

    @Test
    public void aboutShowsTheVersionTheGuideTheHelpAndClearsTheVoiceCache() throws Exception {
        openMeTab();
        main.findViewById(R.id.rl_myself_about_wbl).performClick();
        AboutWBLActivity about = next(main, AboutWBLActivity.class);
        assertEquals("忘不了1.0", text(about, R.id.tv_myself_about_version));

        about.findViewById(R.id.rl_myself_about_guide).performClick();
        GuideActivity guide = next(about, GuideActivity.class);
        ((android.support.v4.view.ViewPager) guide.findViewById(R.id.vp_guide)).setCurrentItem(2);
        // The guide has three pages, and its counter reads 3/3 on the last one.
        assertEquals("3/3", text(guide, R.id.tv_guide_page));
        guide.findViewById(R.id.btn_guide_start).performClick();
        assertTrue(guide.isFinishing());
        // Starting from the guide only closes it, without opening another screen.
        assertNull(shadowOf(guide).getNextStartedActivity());

        File voice = new File(Constant.VOICE_DIR, "1.amr");
        voice.getParentFile().mkdirs();
        assertTrue(voice.createNewFile());
        about.findViewById(R.id.rl_myself_about_cache).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Clearing the cache deletes the voice folder itself, not only the files in it.
        assertFalse(voice.getParentFile().exists());
        assertEquals("清除完成", ShadowToast.getTextOfLatestToast());

        about.findViewById(R.id.rl_myself_about_help).performClick();
        HelpAndSuggestsActivity help = next(about, HelpAndSuggestsActivity.class);
        // The help and agreement pages load bundled asset files in a WebView.
        assertEquals("file:///android_asset/wbl_help.htm",
                shadowOf((WebView) help.findViewById(R.id.wv_help)).getLastLoadedUrl());
        about.findViewById(R.id.titlelay_back_layout).performClick();
        assertTrue(about.isFinishing());

        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        register.findViewById(R.id.tv_first_registerAgreement).performClick();
        WBLagreementActivity agreement = next(register, WBLagreementActivity.class);
        assertEquals("file:///android_asset/wbl_agreement.htm",
                shadowOf((WebView) agreement.findViewById(R.id.wv_info)).getLastLoadedUrl());
        agreement.findViewById(R.id.titlelay_back_layout).performClick();
        assertTrue(agreement.isFinishing());
    }

    @Test
    public void rulesPasswordLengthAndMatchRegionParsingAndTheUpdateComparison() throws Exception {
        PasswordSettingActivity settings = Robolectric.buildActivity(PasswordSettingActivity.class).setup().get();
        type(settings, R.id.et_password_setting_old_password, "secret1");
        // Five and thirteen characters both fail, so the allowed length is 6 to 12. Matching
        // lengths with different texts fail as a mismatch.
        String[][] cases = {{"12345", "12345", "密码长度为6~12位"}, {"1234567890123", "1234567890123", "密码长度为6~12位"},
                {"newpass1", "newpass2", "两次输入密码不相同"}};
        for (String[] c : cases) {
            type(settings, R.id.et_password_setting_new_password, c[0]);
            type(settings, R.id.et_password_setting_commit, c[1]);
            settings.findViewById(R.id.titlelay_right_layout).performClick();
            assertEquals(c[2], ShadowToast.getTextOfLatestToast());
        }
        // No rule failure closes the screen.
        assertFalse(settings.isFinishing());

        MyselfInfoActivity info = Robolectric.buildActivity(MyselfInfoActivity.class).setup().get();
        touch(info.findViewById(R.id.rl_myself_information_region));
        WheelView province = (WheelView) popup().findViewById(R.id.province_picker);
        WheelView city = (WheelView) popup().findViewById(R.id.city_picker);
        String[] expected = {"北京 东城区", "上海 黄浦区", "广东 广州", "浙江 杭州", "浙江 杭州"};
        // Turning only the province shows it with its first city. Indexes 3 and 4 both read "浙江
        // 杭州".
        for (int i = 0; i < expected.length; i++) {
            province.setCurrentItem(i);
            assertEquals(expected[i], ((TextView) popup().findViewById(R.id.tv_popup_window_region_picker)).getText());
        }
        // City 9 of 浙江 is 宁波.
        city.setCurrentItem(9);
        assertEquals("浙江 宁波", ((TextView) popup().findViewById(R.id.tv_popup_window_region_picker)).getText());

        AboutWBLActivity about = Robolectric.buildActivity(AboutWBLActivity.class).setup().get();
        // When the server version equals the app's, the check toasts and starts nothing.
        System.setProperty("wbl.server.version", "1.0");
        about.findViewById(R.id.rl_myself_about_version).performClick();
        waitFor(toast("已是最新版本"));
        assertNull(shadowOf(about).getNextStartedActivity());
        // A newer server version opens a download link with ACTION_VIEW.
        System.setProperty("wbl.server.version", "1.1");
        about.findViewById(R.id.rl_myself_about_version).performClick();
        waitFor(() -> shadowOf(about).peekNextStartedActivity() != null);
        Intent download = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals("http://www.notesapp.example/app/android", download.getDataString());
    }

    @Test
    public void meTabShowsTheNewNameWhenTheMainScreenResumes() throws Exception {
        final String token = WBLApplication.getInstance().getToken();
        // The controller is kept so the main screen can be paused and resumed after the name
        // changes.
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        main = home.get();
        waitFor(() -> !token.equals(WBLApplication.getInstance().getToken()));
        main.findViewById(R.id.tv_main_tab_myself).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.rl_myself_icon_name_id).performClick();
        MyselfInfoActivity info = next(main, MyselfInfoActivity.class);
        info.findViewById(R.id.rl_myself_information_name).performClick();
        UpdateInfoNameActivity name = next(info, UpdateInfoNameActivity.class);
        type(name, R.id.et_update_name, "小明");
        name.findViewById(R.id.btn_update_name_save).performClick();
        waitFor(name::isFinishing);
        // The me tab reads the new name only when the main screen resumes.
        home.pause().resume();
        assertEquals("小明", text(main, R.id.tv_myself_name));
    }

    @Test
    public void meTabLoadsTheAvatarOnceItIsUploaded() throws Exception {
        openMeTab();
        ImageView avatar = (ImageView) main.findViewById(R.id.iv_myself_icon);
        MyselfInfoActivity info = Robolectric.buildActivity(MyselfInfoActivity.class).setup().get();
        info.findViewById(R.id.iv_myself_information_icon).performClick();
        popup().findViewById(R.id.btn_popup_window_pickPhoto).performClick();
        Intent gallery = shadowOf(info).getNextStartedActivity();
        Uri picked = Uri.parse("content://media/external/images/media/7");
        shadowOf(info).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(picked));
        crop(info, picked, "avatar");
        waitFor(() -> { // the uploaded picture, fetched from the image host, not the placeholder
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250)); // Picasso hands results on in batches
            // The avatar must become a BitmapDrawable that was not made from a resource, meaning
            // the picture loaded from the server.
            return avatar.getDrawable() instanceof BitmapDrawable && shadowOf(avatar.getDrawable()).getCreatedFromResId() == -1;
        });
    }
}
