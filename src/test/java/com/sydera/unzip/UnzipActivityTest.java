/*
 * Runs UnzipActivity under Robolectric against a real folder at its SD_CARD_PATH, with free space
 * faked through ShadowStatFs. The tests cover unpacking the packs, the install countdown, the
 * shortcut when unpacking is already marked done, and the two cases where the activity gives up.
 * Unpacking runs on another thread that hands work to the main looper, so tests poll with await,
 * idling the looper between short sleeps, instead of idling once. Each test sets free space just
 * above SDSize before launching unless it lowers it itself.
 */
package com.sydera.unzip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class UnzipActivityTest {
    /**
     * The activity's output folder, created fresh in setUp.
     */
    private File sd;

    @Before
    public void setUp() {
        sd = new File(UnzipActivity.SD_CARD_PATH);
        sd.mkdirs();
        // One megabyte more than SDSize is enough to pass the space check.
        freeMegabytes(UnzipActivity.SDSize + 1);
    }

    private static void freeMegabytes(int megabytes) {
        // Blocks per megabyte is 1,048,576 / BLOCK_SIZE, so a block size of 4,096 gives 256 blocks
        // per megabyte.
        int blocks = megabytes * (1024 * 1024 / ShadowStatFs.BLOCK_SIZE);
        // Total, free and available are all set to the same count.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), blocks, blocks, blocks);
    }

    private static UnzipActivity launch() {
        ActivityController<UnzipActivity> controller = Robolectric.buildActivity(UnzipActivity.class).setup();
        // Runs what onCreate and onResume posted before the activity is returned.
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    /** Lets the unpacking thread work until done (5 s at most), running what it hands to the main thread. */
    private static void await(BooleanSupplier done) throws InterruptedException {
        // 250 rounds of 20 ms is about 5 s. On timeout it returns quietly, so callers must assert
        // afterwards.
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static void awaitUnpacked(UnzipActivity activity) throws InterruptedException {
        View install = activity.findViewById(R.id.install);
        await(() -> install.getVisibility() == View.VISIBLE);
        // await does not fail on its own, so the visibility is checked here.
        assertEquals(View.VISIBLE, install.getVisibility());
    }

    private static void assertInstallStarted(UnzipActivity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("application/vnd.android.package-archive", intent.getType());
        // The installer intent must point at the unpacked APK inside the SD folder.
        assertEquals(Uri.fromFile(new File(UnzipActivity.SD_CARD_PATH, UnzipActivity.apkName)), intent.getData());
    }

    @Test
    public void firstLaunchUnpacksEveryPackThenCountsDownToInstall() throws Exception {
        UnzipActivity activity = launch();
        awaitUnpacked(activity);

        assertEquals("stand-in for the game package that the launcher installs\n",
                new String(Files.readAllBytes(new File(sd, "aaa.apk").toPath()), "UTF-8"));
        assertEquals("first pack, first file\n", new String(Files.readAllBytes(new File(sd, "obb/data1.txt").toPath()), "UTF-8"));
        assertTrue(new File(sd, "readme1.txt").isFile());
        assertEquals("second pack\n", new String(Files.readAllBytes(new File(sd, "data2.txt").toPath()), "UTF-8"));
        assertEquals("100%", ((TextView) activity.findViewById(R.id.progressBar_tv)).getText().toString());
        assertEquals(100, ((android.widget.ProgressBar) activity.findViewById(R.id.progressBar)).getProgress());
        assertEquals("资源包解压完毕，请安装游戏主程序！", ((TextView) activity.findViewById(R.id.progressBar_inds_tv)).getText().toString());
        assertTrue(activity.getSharedPreferences("config", Context.MODE_PRIVATE).getBoolean("isUnzip", false));

        // Ten seconds in, the label shows 20 and nothing has started. The 21 further seconds pass
        // the end of the count, and the installer opens.
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        assertEquals("安装游戏主程序(20)", ((TextView) activity.findViewById(R.id.install)).getText().toString());
        assertNull(shadowOf(activity).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(21));
        assertInstallStarted(activity);
    }

    @Test
    public void installButtonInstallsAtOnceAndBackCloses() throws Exception {
        UnzipActivity activity = launch();
        awaitUnpacked(activity);

        activity.findViewById(R.id.install).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertInstallStarted(activity);
        // Installing does not finish the activity; only the back button does.
        assertFalse(activity.isFinishing());

        activity.findViewById(R.id.back_ib).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void laterLaunchGoesStraightToInstall() {
        // Marking isUnzip as done ahead of launch should skip unpacking.
        RuntimeEnvironment.getApplication().getSharedPreferences("config", Context.MODE_PRIVATE)
                .edit().putBoolean("isUnzip", true).commit();
        // If no unpacking runs, this file stays absent, which is checked at the end.
        new File(sd, "data2.txt").delete();

        UnzipActivity activity = launch();

        assertInstallStarted(activity);
        assertEquals("安装游戏主程序", ((TextView) activity.findViewById(R.id.install)).getText().toString());
        assertFalse(new File(sd, "data2.txt").exists());
    }

    @Test
    public void failedWriteClosesWithoutMarkingDone() throws Exception {
        File inTheWay = new File(sd, "data2.txt/x"); // a folder where the second pack's file goes
        // Removes a data2.txt file left by an earlier test so that mkdirs can make the folder.
        inTheWay.getParentFile().delete();
        assertTrue(inTheWay.mkdirs());
        UnzipActivity activity = launch();
        await(activity::isFinishing);
        // Clears the blocking folder so later tests can write data2.txt again.
        inTheWay.delete();
        inTheWay.getParentFile().delete();

        assertTrue(activity.isFinishing());
        // isUnzip stays false, so a later launch unpacks again.
        assertFalse(activity.getSharedPreferences("config", Context.MODE_PRIVATE).getBoolean("isUnzip", false));
        assertEquals(View.GONE, activity.findViewById(R.id.install).getVisibility());
    }

    @Test
    public void tooLittleSpaceShowsToastAndCloses() {
        // One megabyte below SDSize fails the space check.
        freeMegabytes(UnzipActivity.SDSize - 1);

        UnzipActivity activity = launch();

        assertEquals("磁盘空间不足229M,请先释放磁盘空间", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        // The activity finishes only after a delay, not at once.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertTrue(activity.isFinishing());
        assertEquals(View.GONE, activity.findViewById(R.id.install).getVisibility());
    }
}
