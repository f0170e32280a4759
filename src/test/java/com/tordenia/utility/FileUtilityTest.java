package com.tordenia.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The path rules the download, local-song and feeling-wall jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class FileUtilityTest {

    @Test
    public void namesAndExtensionsOfPaths() {
        assertEquals(".3pm", FileUtility.getExtension("/music/abc123.3pm"));
        assertEquals("abc123", FileUtility.getFileNameWithoutExtension("/music/abc123.3pm"));
        assertEquals("", FileUtility.getExtension("/music/noext"));
        assertEquals("pic.jpg", FileUtility.getFileName("http://host/a/b/pic.jpg"));
        assertEquals("Melnolin_FwDp_Album", FileUtility.getParentName("/x/Melnolin_FwDp_Album/p.jpg"));
        assertEquals("/sdcard/song.mp3", FileUtility.getLocalPath("file:///sdcard/song.mp3"));
        assertEquals("/sdcard/song.mp3", FileUtility.getLocalPath("/sdcard/song.mp3"));
        String first = FileUtility.createFileName(".jpg", "P");
        assertTrue(first.startsWith("P") && first.endsWith(".jpg"));
        assertNotEquals(first, FileUtility.createFileName(".jpg", "P"));
    }

    @Test
    public void deleteUnlistedKeepsOnlyTheListedFiles() throws Exception {
        File dir = Files.createTempDirectory("fw").toFile();
        File keep = new File(dir, "keep.jpg");
        File drop = new File(dir, "old.jpg");
        File sub = new File(dir, "sub");
        assertTrue(keep.createNewFile() && drop.createNewFile() && sub.mkdir());
        assertTrue(new File(sub, "x").createNewFile());
        ArrayList<String> list = new ArrayList<String>();
        list.add(keep.getPath());

        FileUtility.deleteUnlisted(dir.getPath(), list);

        assertTrue(keep.exists());
        assertFalse(drop.exists());
        assertFalse(sub.exists());
        FileUtility.deleteDirectory(dir.getPath());
        assertFalse(dir.exists());
    }
}
