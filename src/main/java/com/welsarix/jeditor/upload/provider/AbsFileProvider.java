package com.welsarix.jeditor.upload.provider;

import com.welsarix.jeditor.upload.preprocessor.PreProvider;
import com.welsarix.jeditor.upload.storage.FileStore;
import com.welsarix.jeditor.utils.ServletUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;

import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Describes common set of tools available to concrete providers.
 * 
 */
public class AbsFileProvider {
    protected static final Logger log = LoggerFactory.getLogger(AbsFileProvider.class);

    FileStore fileStore;
    PreProvider preProvider;

    AbsFileProvider(FileStore fileStore) {
        this.fileStore = fileStore;
        this.preProvider = null;
    }

    AbsFileProvider() {
        this.fileStore = null;
        this.preProvider = null;
    }

    /**
     * This begins the process of writing file to response stream.
     *
     * @param file file
     * @param resp HttpServletResponse
     * @throws Exception in case of failure
     */
    void writeFileToResponse(File file, HttpServletResponse resp) throws Exception {
        log.info("31 - writeFileToResponse entry point");
        resp.setContentLength((int) file.length());
        log.info("32 - setContentLength to response {}", (int) file.length());
        FileInputStream in = new FileInputStream(file);
        log.info("33 - FileInputStream initialized");
        OutputStream out = resp.getOutputStream();
        log.info("34 - OutputStream initialized");

        // Copy the contents of the file to the output stream
        byte[] buf = new byte[16384];
        int count;
        log.info("35 - Start providing the file to stream...");
        try {
            while ((count = in.read(buf)) >= 0) {
                out.write(buf, 0, count);
            }
            log.info("36 - providing finished. ");
        } finally {
            in.close();
        }
        log.info("37 - input closed. ");
        out.close();
        log.info("38 - output closed. ");
    }


    /**
     * This begins the process of writing file to response stream.
     *
     * @param stream input stream to read data
     * @param resp HttpServletResponse
     * @throws Exception in case of failure
     */
    void writeFileToResponse(
        InputStream stream,
        HttpServletResponse resp,
        String fileName
    )
      throws Exception {

        // config.js is cached privately, everything else publicly
        if(fileName.equals("config.js")) {
            resp.setHeader("Cache-Control", "private, max-age=1209600");
        } else {
            resp.setHeader("Cache-Control", "public, max-age=1209600");
        }
        resp.setHeader("Pragma", "");

        OutputStream out = resp.getOutputStream();

        int total;
        try {
            total = ServletUtils.pipeStream(stream, out);
        } finally {
            stream.close();
        }
        resp.setContentLength(total);

        out.close();
    }

    public PreProvider getPreProvider() {
        return preProvider;
    }

    public void setPreProvider(PreProvider preProvider) {
        this.preProvider = preProvider;
    }
}
