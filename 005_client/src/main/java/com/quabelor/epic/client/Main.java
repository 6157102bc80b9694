/*
 * Command-line entry point that picks one of four flows from the first argument. export and debug
 * build a Manifest from the options, wrap it in a database serializer, and then either stream it
 * to the web service or write it to a local file. file copies a ZIP with the client address added
 * to its manifest, validates the copy and, depending on the option, uploads it. decrypt hands the
 * second argument to EpicFileUtil. Uploads share one pipeline: a serializer thread writes
 * gzip-compressed data into a pipe while the transporter reads from the other end.
 */
package com.quabelor.epic.client;

import com.mitebex.foundation.io.CrcOutputStream;
import com.mitebex.foundation.log.FormattedLogging;
import com.quabelor.epic.EpicFileUtil;
import com.quabelor.epic.EpicUploadDataType;
import com.quabelor.epic.client.serialization.FromDatabaseSerializer;
import com.quabelor.epic.client.serialization.FromDiskSerializer;
import com.quabelor.epic.client.serialization.Serializer;
import com.quabelor.epic.client.transport.Transporter;
import com.quabelor.epic.client.zipvalidation.validators.ZipFileValidator;
import com.quabelor.epic.serialization.Manifest;
import com.quabelor.epic.util.EpicVersionUtil;
import com.quabelor.epic.util.PropertiesLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Properties;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.apache.commons.io.IOUtils;
import org.apache.commons.io.output.CountingOutputStream;

/**
 * All members are static and the only fields are constants, so each run's state lives in main's
 * locals and is passed down explicitly.
 */
public class Main 
{
    private static final FormattedLogging LOGGER = FormattedLogging.getLogger(Main.class);
    private static final String TRANSPORT_CONFIG = "../conf/transport.properties";

    /**
     * Printed both when no command is given and by printUsageAndExit, after the specific error
     * text.
     */
    private static final String USAGE = 
        "Usage:\n" +
        "  epic export [-m | --migrate] [--device-order-ignore] [--default-supervisor=<user>] \n" +
        "         (exports the database to the staging tables, then forwards the staging data to a webservice)\n" +
        "    -m,  --migrate                Exported objects are marked as owned by the destination deployment.\n" +
        "                                  When this flag is not set, exported objects are marked as \n" +
        "                                  externally owned.\n" +
        "    --device-order-ignore         Does not import device order and delay settings into quabeLor\n" +
        "    --default-supervisor=<user>   The user '<user>' will become the default supervisor for any Groups \n" +
        "                                  and/or Users which have no supervisor or have only a Company \n" +
        "                                  Administrator as supervisor.\n" +
        "                                  '<user>' must have the 'Group Supervisor' and/or 'Person Supervisor'\n" +
        "                                  role, or this setting will have no effect.\n" +
        "\n" +
        "  epic file filename.zip [-f | --force | -v | --validate] (upload a ZIP file containing CSV files)\n" +
        "    -f,  --force                  Force upload of ZIP file regardless of validation result\n" +
        "    -v,  --validate               Validate the ZIP file without uploading\n" +
        "\n" +
        "  epic debug (exports the database to the staging tables, then saves the contents in JSON format to a file)\n";

    /**
     * Both message fragments start with a space because printUsageAndExit appends them directly
     * after the quoted command, giving for example "Invalid command usage 'file' requires .zip
     * file name."
     */
    private static final String REQUIRES_ZIP_FILE_NAME = " requires .zip file name";
    private static final String INVALID_OPTION = " Invalid command option ";

    private static final String SHORT_OPT_CLOUD_SYNC_INTERNAL_OWNERSHIP_ALL = "-m";
    private static final String LONG_OPT_CLOUD_SYNC_INTERNAL_OWNERSHIP_ALL = "--migrate";

    private static final String LONG_IGNORE_DEVICE_ORDER = "--device-order-ignore";
    /**
     * Matched against the lowercased option, but the value is cut from the original text, so
     * "--DEFAULT-SUPERVISOR=Ops" is accepted and keeps "Ops" with its case.
     */
    private static final String DEFAULT_SUPERVISOR_PREFIX = "--default-supervisor=";

    public static void main(String[] args) throws IOException
    {
        LOGGER.info("E.P.I.C. Control Client " + EpicVersionUtil.getEpicVersion());
        if (args.length < 1)
        {
            LOGGER.error("Missing command.\n  " + USAGE);
            System.exit(-1);
        }
        
        // Commands are matched case-insensitively, while the flag options below are matched
        // exactly, except for the supervisor prefix.
        String command = args[0].trim();
        if ("export".equalsIgnoreCase(command) || "debug".equalsIgnoreCase(command))
        {
            CloudSyncObjectOwnership ownership = CloudSyncObjectOwnership.EXTERNALLY_OWNED;
            DeviceOrderAndDelay orderAndDelay = DeviceOrderAndDelay.DEFAULT_EPIC_DEVICE_ORDER_AND_DELAY;
            String defaultSupervisor = null;
            
            // If --migrate option has been set, export all objects as internally owned (not externally owned)
            if (args.length >= 2)
            {
                // Options are applied in order, so a repeated --default-supervisor keeps the last
                // value. The first unrecognised option ends the process, even after valid ones.
                for (int i = 1; i < args.length; i++)
                {
                    String option = args[i].trim();
                    
                    if (option.equals(SHORT_OPT_CLOUD_SYNC_INTERNAL_OWNERSHIP_ALL) ||
                        option.equals(LONG_OPT_CLOUD_SYNC_INTERNAL_OWNERSHIP_ALL))
                    {
                        LOGGER.info("Migrate flag is set. Objects will be marked as owned by the destination deployment (not externally owned).");
                        ownership = CloudSyncObjectOwnership.INTERNALLY_OWNED;
                    }
                    else if (LONG_IGNORE_DEVICE_ORDER.equals(option))
                    {
                        LOGGER.info("Ignore device order flag set. Device order and delay set in source database will be ignored.");
                        orderAndDelay = DeviceOrderAndDelay.IGNORE_EPIC_DEVICE_ORDER_AND_DELAY;
                    }
                    else if (option.toLowerCase().startsWith(DEFAULT_SUPERVISOR_PREFIX))
                    {
                        // Takes everything after the first '='. A bare "--default-supervisor="
                        // yields an empty string, which buildCloudSyncManifest then leaves out of
                        // the manifest.
                        defaultSupervisor = option.substring(option.indexOf("=") + 1);
                        LOGGER.info("Users and Groups with no supervisor or only Company Administrator or Super Administrator " +
                            "supervisor will be assigned to user '" + defaultSupervisor + "'");
                    }
                    else
                    {
                        printUsageAndExit(command, INVALID_OPTION + "'" + option + "'");
                    }
                }
            }
            
            // The manifest has to exist before the serializer because the serializer is built from
            // it. The ownership flag is passed separately as 'Y' or 'N'.
            Manifest manifest = buildCloudSyncManifest(ownership, orderAndDelay, defaultSupervisor);
            FromDatabaseSerializer serializer = new FromDatabaseSerializer(manifest);
            serializer.applyOwnershipLogic(ownership.getExternallyOwnedFlag());
            
            if ("export".equalsIgnoreCase(command))
            {
                export(serializer);
            }
            else
            {
                LOGGER.info("Debug flag is set. Data will be exported to staging tables and the contents written out to file.");
                debug(serializer);
            }
        }
        else if ("file".equalsIgnoreCase(command))
        {
            // printUsageAndExit ends the process, so the args[1] read below only runs when a
            // second argument exists.
            if (args.length < 2) printUsageAndExit(command, REQUIRES_ZIP_FILE_NAME);

            String fileName = args[1].trim();
            // The suffix check is case-sensitive, so "DATA.ZIP" is rejected.
            if (!fileName.trim().endsWith(".zip")) printUsageAndExit(command, REQUIRES_ZIP_FILE_NAME);

            boolean validateOnly = false;
            boolean forceSync = false;

            // Only a third argument is inspected, and only one of validate or force can be chosen.
            if (args.length == 3)
            {
                String option = args[2].trim();

                if (option.equals("-v") || option.equals("--validate"))
                {
                    validateOnly = true;
                }
                else if (option.equals("-f") || option.equals("--force"))
                {
                    forceSync = true;
                }
                else
                {
                    printUsageAndExit(command, INVALID_OPTION + "'" + option + "'");
                }
            }

            // Validation and upload both work on the rewritten temporary copy, not on the file the
            // user named.
            String uploadFile = updateZipSyncManifest(fileName);
            
            // Validation runs even with --force, so the exit status still reports the result.
            boolean validationResult = new ZipFileValidator().validate(uploadFile);

            // With no option, a valid file is uploaded and an invalid one is not. With -v nothing
            // is uploaded. With -f an invalid file is still uploaded, and the process then exits
            // with 2 below.
            if (forceSync || (!validateOnly && validationResult))
            {
                uploadFile(uploadFile);
            }
            
            // Exit with error code if the file does not pass validation
            if (!validationResult)
            {
                System.exit(2);
            }
        }
        else if ("decrypt".equalsIgnoreCase(command))
        {
            try
            {
                // The second argument is read without a length check; any exception, including a
                // missing argument, is handed to EpicFileUtil.usage.
                new EpicFileUtil(args[1]).unzip();
            }
            catch (Exception e)
            {
                EpicFileUtil.usage(e);
            }
        }
        else
        {
            printUsageAndExit(command, "");
        }
    }

    private static void printUsageAndExit(String command, String extraMessage)
    {
        // The command is concatenated into the format string, and only the extra message and USAGE
        // fill the two %s slots.
        final String usage = String.format("Invalid command usage '" + command + "'%s.\n%s", extraMessage, USAGE);
        LOGGER.error(usage);
        System.exit(-1);
    }

    /**
     * Sends a prepackaged ZIP sync file to the quabeLor Web Service.
     * 
     * @param fileName The ZIP sync file to send to the Web Service.
     */
    private static void uploadFile(String fileName)
    {
        // Reuses the same streaming upload as the database export, but the data comes from the
        // file on disk and is tagged ZIP_SYNC.
        Serializer serializer = new FromDiskSerializer(fileName);
        uploadStreamToServer(serializer, EpicUploadDataType.ZIP_SYNC);
    }
    
    /**
     * Triggers the cloud export of the database to the cloud import web service.
     */
    private static void export(FromDatabaseSerializer serializer)
    {
        // Tagged CLOUD_SYNC, which becomes the type name passed to the Transporter.
        uploadStreamToServer(serializer, EpicUploadDataType.CLOUD_SYNC);
    }
    
    /**
     * Dumps the database data to a local file.  Used manually for debugging purposes.
     */
    private static void debug(FromDatabaseSerializer serializer)
    {
        // A relative, timestamped name, so FileOutputStream creates the file in the process
        // working directory.
        String fileName = createFilename();
        try
        {
            serializer.serialize(new FileOutputStream(fileName));
        }
        catch (IOException e)
        {
            LOGGER.error("Could not access export file " + fileName, e);
            System.exit(-1);
        }
    }
    
    private static void uploadStreamToServer(final Serializer serializer, EpicUploadDataType uploadType)
    {
        Transporter transport = null;
        try
        {
            // The transporter is rebuilt from the config file on each upload; failing to read it
            // ends the process before any pipe is created.
            transport = instantiateTransport(uploadType);
        }
        catch (IOException e){
            LOGGER.error("Could not access the webservice.  " + e.getLocalizedMessage(), e);
            System.exit(-1);
        }
        
        // The input stream is used by the transport, and the output stream is where the serializer will write.
        // We want to declare these here so we can safely close the output stream in a finally block.
        final PipedInputStream inputStream = new PipedInputStream(4096);
        PipedOutputStream outputStream = null;
        try
        {
            // The job is started before any data is produced; the name it returns identifies the
            // upload in the transport call below.
            String filename = transport.startJob();
            // Connecting to the already-sized input stream gives the pipe a 4096-byte buffer
            // shared between the two threads.
            outputStream = new PipedOutputStream(inputStream);
            // The chain from the serializer outward is: uncompressed counter, then GZIP, then
            // compressed counter, then CRC, then the pipe, so each counter sees bytes on its side
            // of compression.
            CrcOutputStream checkedOutputStream = new CrcOutputStream(outputStream);
            final CountingOutputStream compressed = new CountingOutputStream(checkedOutputStream);
            GZIPOutputStream zipOutput = new GZIPOutputStream(compressed);
            final CountingOutputStream uncompressed = new CountingOutputStream(zipOutput);
            
            // Piped streams need the writer and reader on different threads; writing on this
            // thread would block once the 4096-byte buffer filled, with nothing yet reading it.
            Thread serializerThread = new Thread(new Runnable(){
                public void run() 
                {
                    serializer.serialize(uncompressed);
                }});
            serializerThread.setName("Epic-Serializer");
            serializerThread.start();
            
            // Runs on the calling thread and consumes the pipe while the serializer thread fills
            // it.
            transport.transport(inputStream, filename);
            
            // The byte counts are read only after transport returns.
            printCompressionRatio(compressed, uncompressed);
        }
        catch (ConnectException e)
        {
            LOGGER.error("Could not export data to the webservice. " + e.getMessage() +
                ". This may be due to an invalid web server URL in your conf/transport.properties file; " +
                "check the file to ensure that the correct URL has been specified.", e);
            System.exit(-1);
        }
        catch (IOException e)
        {
            LOGGER.error("Could not export data to the webservice. " + e.getMessage(), e);
            System.exit(-1);
        }
        catch (RuntimeException e)
        {
            LOGGER.error("Could not export data to the webservice. " + e.getMessage(), e);
            System.exit(-1);
        }
        finally
        {
            // Closes the writing end on every path; closeQuietly accepts null, which covers
            // startJob failing before the pipe was connected.
            org.apache.commons.io.IOUtils.closeQuietly(outputStream);
        }
    }

    private static void printCompressionRatio(CountingOutputStream compressed, CountingOutputStream uncompressed)
    {
        long compressedBytes = compressed.getByteCount();
        long uncompressedBytes = uncompressed.getByteCount();
        // Compressed size as a percentage of the original: 250,000 compressed and 1,000,000
        // uncompressed bytes give 25, printed as "25%". With the "0.#" pattern, 33.333 prints as
        // "33.3".
        double ratio = ((double)compressedBytes * 100) / ((double)uncompressedBytes);
        DecimalFormat format = new DecimalFormat("0.#");
        // Integer division gives whole kilobytes, so 1,000,000 bytes shows as 976kB.
        LOGGER.info("Uncompressed size: " + (uncompressedBytes/1024) + "kB.  " +
                    "Compressed size: " + (compressedBytes/1024) + "kB " + 
                    "(" + format.format(ratio) + "% of the original size).");
    }
    
    private static Transporter instantiateTransport(EpicUploadDataType uploadType) throws IOException
    {
        // The URL, credentials and company name are read with the mandatory getter; the five proxy
        // settings use the plain getter. The upload type's enum name is passed on as a string.
        Properties transportConfig = PropertiesLoader.loadProperties(TRANSPORT_CONFIG);
        String baseUrl = PropertiesLoader.getTrimmedMandatoryProperty(transportConfig, "WS_URL");
        String username = PropertiesLoader.getTrimmedMandatoryProperty(transportConfig, "WS_USERNAME");
        String password = PropertiesLoader.getTrimmedMandatoryProperty(transportConfig, "WS_PASSWORD");
        String companyName = PropertiesLoader.getTrimmedMandatoryProperty(transportConfig, "COMPANY_NAME");
        String proxyServerName = PropertiesLoader.getTrimmedProperty(transportConfig, "PROXY_SERVER_NAME");
        String proxyPort = PropertiesLoader.getTrimmedProperty(transportConfig, "PROXY_PORT");
        String proxyUsername = PropertiesLoader.getTrimmedProperty(transportConfig, "PROXY_USERNAME");
        String proxyPassword = PropertiesLoader.getTrimmedProperty(transportConfig, "PROXY_PASSWORD");
        String proxyNtlmDomain = PropertiesLoader.getTrimmedProperty(transportConfig, "PROXY_NTLM_DOMAIN");
        
        return new Transporter(baseUrl, username, password, companyName, uploadType.name(),
                               proxyServerName, proxyPort, proxyUsername, proxyPassword, proxyNtlmDomain);
    }

    private static void addIP(Manifest manifest)
    {
        String address = null;
        try
        {
            Enumeration<NetworkInterface> netInterfaces = NetworkInterface.getNetworkInterfaces();
            while (netInterfaces.hasMoreElements())
            {
                NetworkInterface netInterface = netInterfaces.nextElement();
                
                Enumeration<InetAddress> inetAddrs = netInterface.getInetAddresses();
                while (inetAddrs.hasMoreElements())
                {
                    InetAddress addr = inetAddrs.nextElement();
                    
                    // Take the first address found, but let any site-local address replace it.
                    if (address == null || addr.isSiteLocalAddress())
                    {
                        address = addr.getHostAddress();
                    }
                }
            }
        }
        catch (SocketException ignored)
        {
            // Replaces any address already collected with this marker text.
            address = "Error obtaining client address";
        }

        // If no address has been found above then set the address to the following.
        if (address == null) address = "No client address found";

        // Both the database export and the ZIP upload call this, so both manifests carry
        // clientIPAddress.
        manifest.setProperty("clientIPAddress", address);
    }

    private static Manifest buildCloudSyncManifest(CloudSyncObjectOwnership ownership,
                                                   DeviceOrderAndDelay orderAndDelay,
                                                   String defaultSupervisor)
    {
        Manifest manifest = new Manifest();
        addIP(manifest);
        // Stores the enum constant name, such as "EXTERNALLY_OWNED"; the next line stores the 'Y'
        // or 'N' device-order flag.
        manifest.setProperty("cloudSyncObjectOwnership", ownership.toString());
        manifest.setProperty("ignoreDeviceOrderAndDelay", orderAndDelay.getIgnoreDeviceOrder().toString());

        // Blank or whitespace-only values are left out, and the stored value is trimmed.
        if (defaultSupervisor != null && !defaultSupervisor.trim().isEmpty())
        {
            manifest.setProperty("defaultSupervisor", defaultSupervisor.trim());
        }
        return manifest;
    }

    /**
     * Copies the ZIP sync file to a temporary file, adding the client IP address to its manifest.
     * 
     * @param file Path of the ZIP sync file.
     * @return Path of the temporary ZIP file with the updated manifest.
     */
    private static String updateZipSyncManifest(String file) throws IOException
    {
        // Rebuilds the archive entry by entry in the original order. Each new ZipEntry is created
        // from the name alone, so only the name is carried over from the source entry.
        ZipFile zipFile = new ZipFile(file);
        File tmp = File.createTempFile("quabelor-epic", "zip");
        ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(tmp));

        try
        {
            Enumeration<? extends ZipEntry> e = zipFile.entries();
            while (e.hasMoreElements()) {
                ZipEntry current = e.nextElement();
                // The manifest is matched ignoring case but always written back as lowercase
                // "manifest.xml".
                if (!current.getName().equalsIgnoreCase("manifest.xml"))
                {
                    zos.putNextEntry(new ZipEntry(current.getName()));
                    InputStream is = zipFile.getInputStream(current);
                    IOUtils.copy(is, zos);
                }
                else
                {
                    zos.putNextEntry(new ZipEntry("manifest.xml"));
                    InputStream is = zipFile.getInputStream(current);
                    // Parses the existing manifest XML so the client address can be added before
                    // it is written out again as XML.
                    Manifest manifest = new Manifest(is);
                    addIP(manifest);
                    manifest.storeToXML(zos, null);
                }
                // Closes the entry for both branches before the next entry is started.
                zos.closeEntry();
            }
        }
        finally
        {
            // The output is closed first so the ZIP central directory is finished, and both files
            // are closed even if copying fails.
            zos.close();
            zipFile.close();
        }

        // The canonical path is what the validator and uploader receive.
        return tmp.getCanonicalPath();
    }

    private static String createFilename()
    {
        // MMM is a month abbreviation from the default locale, and dots separate the time fields.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MMM-dd__HH.mm.ss");
        return format.format(new java.util.Date()) + "-export.txt";
    }

    /**
     * Maps the migrate choice to the flag passed to applyOwnershipLogic: migrating gives 'N',
     * meaning not externally owned; the default gives 'Y'.
     */
    private enum CloudSyncObjectOwnership
    {
        INTERNALLY_OWNED('N'),
        EXTERNALLY_OWNED('Y');

        private Character externallyOwned;

        CloudSyncObjectOwnership(Character externallyOwned)
        {
            this.externallyOwned = externallyOwned;
        }

        Character getExternallyOwnedFlag()
        {
            return externallyOwned;
        }
    }

    /**
     * The character stored in the manifest's ignoreDeviceOrderAndDelay property: 'Y' when
     * --device-order-ignore is given, otherwise 'N'.
     */
    private enum DeviceOrderAndDelay
    {
        IGNORE_EPIC_DEVICE_ORDER_AND_DELAY('Y'),
        DEFAULT_EPIC_DEVICE_ORDER_AND_DELAY('N');


        private Character ignoreDeviceOrder;

        DeviceOrderAndDelay(Character ignoreDeviceOrder)
        {
            this.ignoreDeviceOrder = ignoreDeviceOrder;
        }

        Character getIgnoreDeviceOrder()
        {
            return ignoreDeviceOrder;
        }
    }
}
