/*
 * Takes downloaded zip bytes, keeps them in a static field shared by every instance, and extracts
 * the archive's files flat into Constant.RES_IMAGE_URL. onBack drives the flow: it stores the
 * bytes, writes them to a temporary temp.zip, then unpacks each file entry and records it in
 * fileList. getFileList, getLength and filter work on that list, so they need onBack to have run
 * on API level 24 or higher; until then fileList is null.
 */
package com.britelin.minicooker.listener;

import android.os.Build;

import com.britelin.minicooker.context.Constant;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ZipDownload implements OnDownLoadListener {
    private long length = 0;
    /**
     * Static, so the latest download is visible through getBYTES from any instance; constructing a
     * new instance clears it.
     */
    private static byte[] BYTES = null;

    public ZipDownload() {
        BYTES = null;
    }

    public static byte[] getBYTES() {
        return BYTES;
    }

    @Override
    public void onBack(byte[] data) {
        BYTES = data;
        unZip(data);
    }

    /**
     * Assigned only inside unZip on API 24 and higher; holds one entry per extracted file, in
     * archive order.
     */
    private List<File> fileList;

    private void unZip(byte[] data) {
        String tag = "/";
        long start = System.currentTimeMillis();
        File dir = new File(Constant.RES_IMAGE_URL);
        File file = new File(Constant.RES_IMAGE_URL, "temp.zip");
        if (!dir.exists()) {
            dir.mkdir();
        }

        ZipFile zipFile = null;
        InputStream is = null;
        FileOutputStream fos = null;
        try {
            if (!file.exists())
                file.createNewFile();
            FileOutputStream fileOutputStream = new
                    FileOutputStream(file);
            fileOutputStream.write(data);
            fileOutputStream.close();
            // Entry names are decoded as GBK. The ZipFile constructor that takes a Charset exists
            // only from API level 24, so older devices extract nothing and temp.zip stays on disk.
            Charset gbk = Charset.forName("GBK");

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                zipFile = new ZipFile(file, gbk);
                Enumeration<? extends ZipEntry> enumeration = zipFile.entries();
                fileList = new ArrayList<File>(zipFile.size());
                while (enumeration.hasMoreElements()) {
                    ZipEntry zipEntry = enumeration.nextElement();
                    if (zipEntry.isDirectory()) {
                    } else {
                        String name = zipEntry.getName();
                        // Keeps only the text after the last slash, so the archive's folders are
                        // dropped: "img/a/cake.png" becomes "cake.png". Entries that share a base
                        // name overwrite the same target file, and each one still adds an entry to
                        // fileList.
                        while (name.indexOf(tag) > -1) {
                            name = name.substring(name.indexOf(tag) + 1);
                        }
                        System.out.println("解压" + name);
                        File targetFile = new File(Constant.RES_IMAGE_URL + tag + name);
                        if (!targetFile.getParentFile().exists()) {
                            targetFile.getParentFile().mkdirs();
                        }
                        targetFile.createNewFile();
                        is = zipFile.getInputStream(zipEntry);
                        fos = new FileOutputStream(targetFile);
                        int len;
                        byte[] buf = new byte[20];
                        while ((len = is.read(buf)) != -1) {
                            fos.write(buf, 0, len);
                        }
                        // 关流顺序，先打开的后关闭
                        fos.close();
                        is.close();
                        fileList.add(targetFile);
                    }
                }
                long end = System.currentTimeMillis();
                System.out.println("解压完成，耗时：" + (end - start) + " ms");
                file.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (zipFile != null)
                try {
                    zipFile.close();
                } catch (IOException throwables) {
                    throwables.printStackTrace();
                }
        }
    }

    public List<File> getFileList() {
        return fileList;
    }

    /**
     * Sums the on-disk sizes of the listed files, starting again from zero on each call; after
     * filter, only the kept files count.
     */
    public long getLength() {
        length = 0;
        for (File file :
                fileList) {
            length += file.length();
        }
        return length;
    }

    /**
     * Keeps files whose name ends with any given suffix, case-sensitively: for {".png"}, a list of
     * a.png and b.txt becomes just a.png, and an empty array removes every file.
     */
    public void filter(String[] exts) {
        List<File> deleteFileList = new ArrayList<File>(fileList.size());
        for (File file :
                fileList) {
            boolean isEndsWith = false;
            for (String ext :
                    exts) {
                if (file.getName().endsWith(ext)) {
                    isEndsWith = true;
                    break;
                }
            }
            if (!isEndsWith) {
                deleteFileList.add(file);
            }
        }
        // Only the list shrinks; the removed files are not deleted from disk.
        fileList.removeAll(deleteFileList);
    }
}
