/*
 * Keeps uploaded files in a folder under the attachment path and finds them by name or id. A
 * subclass constructor sets the prefix and directory fields and then calls init, which sets
 * storePath; createEmptyFile and every lookup rely on storePath being set first. Files are written
 * under the temp prefix and later exposed under the store prefix, so lookups fall back from the
 * store-prefixed name to the temp-prefixed one. Names that would resolve outside the store folder
 * are rejected.
 */
package com.welsarix.jeditor.upload.storage;

import com.welsarix.jeditor.utils.AttachUtils;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class FileStore {

    private static final Logger log = LoggerFactory.getLogger(FileStore.class);

    protected static String DEFAULT_STORE_FILENAME_PREFFIX = "ckupload";
    protected static String DEFAULT_TEMP_FILENAME_PREFFIX  = "temp";
    protected static String DEFAULT_STORE_DIR = "ck_upload_store";

    protected String STORE_FILENAME_PREFFIX;
    protected String TEMP_FILENAME_PREFFIX = DEFAULT_TEMP_FILENAME_PREFFIX;
    protected String STORE_DIR;

    /**
     * Object of FileStore have to be populated with actual store path
     */
    protected String storePath;

    protected FileStore() throws Exception {
        this.STORE_FILENAME_PREFFIX = FileStore.DEFAULT_STORE_FILENAME_PREFFIX;
        this.STORE_DIR = DEFAULT_STORE_DIR;
    }

    /**
     * When attachments are disabled, storePath is cleared and construction fails with an
     * exception; otherwise the folder is created at once so createEmptyFile has somewhere to
     * write.
     */
    protected void init() throws Exception {
        if (!AttachUtils.isAttachEnabled()) {
            storePath = "";
            throw new Exception("Upload error: JIRA attachments disabled.");
        }
        storePath =  AttachUtils.getAttachPath() + File.separator + STORE_DIR;
        createStoreDirectory();
    }

    public File createEmptyFile() throws Exception {
        return File.createTempFile(TEMP_FILENAME_PREFFIX, "", new File(storePath));
    }

    protected void createStoreDirectory() throws IOException {
        File dir = new File(storePath);
        // exists is checked first so an existing folder skips mkdirs; if that fails,
        // createDirectories runs again and throws an IOException with the cause instead of
        // returning quietly.
        boolean result = dir.exists() || dir.mkdirs();
        if (!result) {
            log.error("JEDITOR: FileStore failed to create a directory with the following path: [" + storePath +"]");
            Files.createDirectories(dir.toPath());
        }
    }

    public String getStorePath(){
        return this.storePath;
    }

    public String getPublicFilenameFromTempFilename(String tempFilename){
        // Every occurrence of the temp prefix is replaced, so with the default prefixes "temp123"
        // becomes "ckupload123".
        return StringUtils.replace(tempFilename, TEMP_FILENAME_PREFFIX, STORE_FILENAME_PREFFIX);
    }

    public File getFileByPath(String path){
        File file;
        file = new File(path);
        if (file.exists())
            return file;

        // file with temp prefix can exist
        String tempPath = StringUtils.replaceOnce(path, "ckupload", "temp");
        File tempFile = new File(tempPath);
        if (tempFile.exists())
            return tempFile;

        log.debug("JEditor File Store: "+ path +" does not exist");
        return null;
    }

    public File getFileById(String id) throws Exception {
        return getFileByPath(resolveInStore(storePath, STORE_FILENAME_PREFFIX + id));
    }

    public File getFileByName(String name) throws Exception {
        log.debug("JEditor File Store: store path {}", storePath);
        log.debug("JEditor File Store: requested file path {}", (storePath + File.separator + name));
        return getFileByPath(resolveInStore(storePath, name));
    }

    /**
     * The joined path is normalized and rejected if it climbs out of the folder or names the
     * folder itself: with folder "/s", "../x" becomes "/x" and "" stays "/s", and both throw. The
     * string returned is the raw join, not the normalized path.
     */
    private static String resolveInStore(String folder, String name) throws Exception {
        Path base = Paths.get(folder).toAbsolutePath().normalize();
        Path target = base.resolve(name).normalize();
        if (!target.startsWith(base) || target.equals(base)) {
            throw new Exception("JEditor File Store: invalid file name [" + name + "]");
        }
        return folder + File.separator + name;
    }

    public abstract void deleteFileByName(String name);
    public abstract void renameFileByName(String name);
}
