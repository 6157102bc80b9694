/*
 * Command-line tool that loads the Spring context and gets the resource service and the Hibernate
 * SessionFactory from it. It installs the lo_md5 database function, then walks a folder for .vox
 * recordings and passes each one to ResourceService.uploadFile. The argument "sync" selects
 * synchronizeRecordings, which passes false as the last uploadFile flag. Any other value selects
 * synchronizeNewRecordings, which passes true. Both methods print a * or . per file and share the
 * static count to decide where progress lines wrap.
 */
package com.quabelor.db.util;

import com.mitebex.apex.model.resource.ResourceSet;
import com.mitebex.apex.services.node.ResourceService;
import com.mitebex.foundation.log.FormattedLogging;

import java.io.File;
import java.io.IOException;
import java.sql.Statement;
import java.util.Collection;

import org.apache.commons.io.FileUtils;
import org.apache.logging.log4j.LogManager;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.springframework.context.ApplicationContext;
import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * This is a utility class that will synchronize the file system voice recordings with the Database.
 *
 */
public class RecordingPopulator {
    private static final FormattedLogging LOGGER = FormattedLogging.getLogger(RecordingPopulator.class);

    /**
     * Starts at 1 and is shared by both upload methods. The 80th, 160th and later files end their
     * mark with a newline, so each progress line holds 80 marks.
     */
    private static int count = 1;
    /**
     * Default mode; any second argument other than "sync" (case-insensitive) also takes the
     * new-recordings path.
     */
    private static String sync_type = "addnew";

    public static void main(String[] args) {
        try {
            // Flushes and stops log4j when the JVM exits, which matters because main always ends
            // with System.exit.
            Runtime.getRuntime().addShutdownHook(new Thread() {
                @Override
                public void run() {
                    LogManager.shutdown();
                }
            });


            ApplicationContext context = new ClassPathXmlApplicationContext("classpath:resources/spring/integration/baseAppContext.xml");
            ResourceService recordingService = (ResourceService) context.getBean("transactionalResourceService");
            System.out.println("Uploading recordings");
            File folder;
            // First argument is the recordings folder and the optional second is the mode. Without
            // arguments, a path relative to the working directory is used.
            if (args.length > 0) {
                folder = new File(args[0]);
                if (args.length > 1) {
                    sync_type = args[1];
                }
            } else {
                folder = new File("../node/assets/resources/runtime");
            }
            SessionFactory sessionFactory = (SessionFactory) context.getBean("sessionFactory");
            // Runs before any upload. CREATE OR REPLACE lets repeated runs succeed when the
            // function already exists.
            createMd5Function(sessionFactory);

            //synchronize the recording files against the recording access even objects
            if ((sync_type).equalsIgnoreCase("sync")) {
                synchronizeRecordings(folder, recordingService);
            } else {
                synchronizeNewRecordings(folder, recordingService);
            }

            // Exit status 0 after a run, 1 after an IOException or RuntimeException. Errors are
            // not caught here.
            System.exit(0);
        } catch (IOException | RuntimeException t) {
            t.printStackTrace();
            System.exit(1);
        }
    }

    /**
     * Runs the DDL on the session's raw JDBC connection through Session.doWork, and
     * try-with-resources closes both the statement and the session. The plpgsql function returns
     * NULL for a null oid; otherwise it opens the large object with lo_open and returns the md5 of
     * the bytes loread returns.
     */
    private static void createMd5Function(SessionFactory sessionFactory) {
        String md5FunctionSql = "CREATE OR REPLACE FUNCTION lo_md5(id oid)\n" +
                "  RETURNS TEXT AS\n" +
                "  $func$\n" +
                "DECLARE\n" +
                "  fd        integer;\n" +
                "  size      integer;\n" +
                "  hashval   text;\n" +
                "  INV_READ  constant integer := 262144;\n" +
                "  SEEK_SET  constant integer := 0;\n" +
                "  SEEK_END  constant integer := 2;\n" +
                "BEGIN\n" +
                "  IF id is null THEN\n" +
                "    RETURN hashval;\n" +
                "  END IF;\n" +
                "  fd := lo_open(id, INV_READ);\n" +
                "  size := lo_lseek(0, 0, SEEK_END);\n" +
                "  perform lo_lseek(0, 0, SEEK_SET);\n" +
                "  hashval:= md5(loread(fd, size));\n" +
                "  perform lo_close(fd);\n" +
                "  return hashval;\n" +
                "END;\n" +
                "$func$ LANGUAGE plpgsql";
        try (Session session = sessionFactory.openSession()) {
            session.doWork(connection -> {
                try (Statement st = connection.createStatement()) {
                    st.execute(md5FunctionSql);
                }
            });
        }
    }

    /**
     * This will synchronize the set of recording files on the file system against the resource access objects managed
     * in the database. Each recording named with a .vox extension will have an associated resource object in the
     * database.
     */
    public static void synchronizeRecordings(File folder, ResourceService recordingService) throws IOException {
        // Only checked when the JVM runs with -ea; otherwise a bad folder is not caught here.
        assert folder.isDirectory() && folder.canRead();
        long startTime = System.currentTimeMillis();
        // Canonical path with forward slashes and a trailing slash, e.g. C:\rec becomes "C:/rec/"
        // on Windows. It is passed to uploadFile for every file.
        String folderAbsolutePath = folder.getCanonicalPath().replace(File.separatorChar, '/') + "/";

        LOGGER.info("Uploading recordings on folder " + folderAbsolutePath);

        // Fetched once and reused for every file, rather than queried per upload.
        Collection<ResourceSet> resourceSets = recordingService.getResourceSets();

        // Recursive and case-sensitive on the suffix: .vox and .VOX are found, but .Vox is not.
        Collection<File> files = FileUtils.listFiles(folder, new String[]{"vox", "VOX"}, true);
        for (File file : files) {
            LOGGER.debug("Uploading {0}", file.getAbsolutePath());
            boolean saved = recordingService.uploadFile(file, folderAbsolutePath, resourceSets, false);
            // With debug on, each file is logged instead, so no marks are printed.
            if (!LOGGER.isDebugEnabled()) {
                // * means uploadFile returned true and . means false. With count at 80 the test is
                // true, so the line breaks after that file.
                if (count++ % 80 == 0) {
                    System.out.println(saved ? "*" : ".");
                } else {
                    System.out.print(saved ? "*" : ".");
                }
            }
        }
        // Ends the last, partly filled progress line.
        if (!LOGGER.isDebugEnabled()) {
            System.out.println("");
        }
        LOGGER.info("Uploading recordings took " + (System.currentTimeMillis() - startTime) + "ms.");
    }

    /**
     * Identical to synchronizeRecordings except that uploadFile gets true as its last argument.
     * This is the default mode.
     */
    public static void synchronizeNewRecordings(File folder, ResourceService recordingService) throws IOException {
        assert folder.isDirectory() && folder.canRead();
        long startTime = System.currentTimeMillis();
        String folderAbsolutePath = folder.getCanonicalPath().replace(File.separatorChar, '/') + "/";

        LOGGER.info("Uploading recordings on folder " + folderAbsolutePath);

        Collection<ResourceSet> resourceSets = recordingService.getResourceSets();

        Collection<File> files = FileUtils.listFiles(folder, new String[]{"vox", "VOX"}, true);
        for (File file : files) {
            LOGGER.debug("Uploading {0}", file.getAbsolutePath());
            boolean saved = recordingService.uploadFile(file, folderAbsolutePath, resourceSets, true);
            if (!LOGGER.isDebugEnabled()) {
                if (count++ % 80 == 0) {
                    System.out.println(saved ? "*" : ".");
                } else {
                    System.out.print(saved ? "*" : ".");
                }
            }
        }
        if (!LOGGER.isDebugEnabled()) {
            System.out.println("");
        }
        LOGGER.info("Uploading recordings took " + (System.currentTimeMillis() - startTime) + "ms.");
    }
}
