/*
 * Stores uploads in per-day folders, attach path/ck_upload_store/yyyy/MM/dd, and finds a file's
 * folder from the date written into its name. createEmptyFile makes a temp-prefixed file whose
 * name starts with the current yyyyMMdd, and renameFileByName later moves it to its public name in
 * the same folder. getFileByName and getFileById parse the eight date digits back out to rebuild
 * that folder path. storePath is shared state that init and each createEmptyFile call overwrite
 * with the current day's folder.
 */
package com.welsarix.jeditor.upload.storage;

import com.welsarix.jeditor.utils.AttachUtils;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UploadFileStore extends FileStore {
    
    private static final Logger log = LoggerFactory.getLogger(UploadFileStore.class);

    /**
     * The instance fields are set before init because init builds the path from STORE_DIR.
     */
    public UploadFileStore() throws Exception {
        super();
        this.STORE_FILENAME_PREFFIX = "ckupload";
        this.STORE_DIR = "ck_upload_store";
        this.TEMP_FILENAME_PREFFIX  = "temp";
        init();
    }

    @Override
    protected void init() throws Exception {
        Date dateNow = new Date( );

        // The folder of the day the store is constructed. createEmptyFile moves on to the folder of
        // the day it creates a file in, since the name carries that date.
        storePath = generateStorePath(getYear(dateNow), getMonth(dateNow), getDay(dateNow));
        createStoreDirectory();
    }

    @Override
    public File createEmptyFile() throws Exception {
        // Creating temp file with current date for filename preffix
        Date nowDate = new Date( );
        // The prefix is "temp" plus yyyyMMdd, so the random part that createTempFile appends comes
        // after the date digits that getUnicFolderForFile reads back.
        String prefix = TEMP_FILENAME_PREFFIX + getYear(nowDate) + getMonth(nowDate) + getDay(nowDate);
        storePath = generateStorePath(getYear(nowDate), getMonth(nowDate), getDay(nowDate));
        createStoreDirectory();
        return File.createTempFile(prefix, "", new File(storePath));
    }

    @Override
    public File getFileById(String id) throws Exception {
        // The id carries no prefix; its first eight characters must be yyyyMMdd digits, and they
        // choose the folder.
        return getFileByPath(resolveInFolder(getUnicFolderForFile(id), STORE_FILENAME_PREFFIX + id));
    }

    @Override
    public File getFileByName(String name) throws Exception {
        return getFileByPath(resolveInFolder(getUnicFolderForFile(name), name));
    }

    private static String resolveInFolder(String folder, String name) throws Exception {
        Path base = Paths.get(folder).toAbsolutePath().normalize();
        Path target = base.resolve(name).normalize();
        if (!target.startsWith(base) || target.equals(base)) {
            throw new Exception("JEditor File Store: invalid file name [" + name + "]");
        }
        return folder + File.separator + name;
    }

    @Override
    public void deleteFileByName(String name) {
        try {
            File file = getFileByName(name);
            // deleteIfExists returns false when the file is already gone; if no file exists under
            // the name, getFileByName returns null and the exception that follows is caught below
            // and only logged.
            if (Files.deleteIfExists(file.toPath())) {
                log.debug("JEditor File Store: successfully deleted file {}", file.getAbsoluteFile());
            } else {
                log.warn("JEditor File Store: failed to delete file {}", file.getAbsoluteFile());
            }

        } catch (Exception e) {
            log.warn("JEditor File Store: caught exception when trying to delete file {}", name, e);
        }
    }

    @Override
    public void renameFileByName(String name) {
        try {
            File temporaryFile = getFileByName(name);

            // We care only if it wasn't committed hereto
            if (temporaryFile.exists() && temporaryFile.getName().startsWith(TEMP_FILENAME_PREFFIX)) {
                Path temporaryFilePath = Paths.get(temporaryFile.getAbsolutePath());

                Files.move(temporaryFilePath, temporaryFilePath.resolveSibling(name));
            }

        } catch (Exception e) {
            log.warn("JEditor File Store: caught exception when trying to rename file {}", name, e);
        }
    }

    /**
     * Each call builds its own formatter, so none is shared between threads; the pattern gives
     * zero-padded parts such as "03" for month three.
     */
    private String getMonth(Date date){
        return new SimpleDateFormat("MM").format(date);
    }

    private String getDay(Date date){
        return new SimpleDateFormat("dd").format(date);
    }

    private String getYear(Date date){
        return new SimpleDateFormat("yyyy").format(date);
    }

    private String generateStorePath(String year, String month, String day){
        String storePath = AttachUtils.getAttachPath() +
                File.separator + STORE_DIR + File.separator +
                year + File.separator +
                month + File.separator +
                day;


        log.debug("JEditor File Store: generated new path for upload: "+ storePath);
        return storePath;
    }

    private String getStringDateFromFileID(String id){
        // Every store-prefix occurrence is removed and the first eight characters kept, so
        // "ckuploadYYYYMMDDabc" gives "YYYYMMDD"; if fewer than eight characters remain,
        // StringIndexOutOfBoundsException is thrown.
        if (id.contains(STORE_FILENAME_PREFFIX))
            id = id.replace(STORE_FILENAME_PREFFIX, "");
        return id.substring(0, 8);
    }

    private Date getDateFromFileID(String id) throws Exception {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
        return format.parse(getStringDateFromFileID(id));
    }

    private String getUnicFolderForFile(String name) throws Exception {
        Date fileDate = getDateFromFileID(name);
        return generateStorePath(getYear(fileDate), getMonth(fileDate), getDay(fileDate));
    }
}
