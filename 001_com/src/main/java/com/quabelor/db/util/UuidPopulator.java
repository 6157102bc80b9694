/*
 * Command-line tool that adds uuids to rows that lack them, working in repeated batches. main
 * loads the Spring context and reads three optional arguments: the entity type, a batch size and a
 * total batch size. "recipient" calls the access service's addUuidToRecipients and "form" calls
 * the message panel service's addUuidToMessagePanels. Each helper calls its service again and
 * again until a call reports no updated rows, keeping a running total for the log.
 */
package com.quabelor.db.util;

import com.mitebex.apex.services.view.AccessService;
import com.mitebex.foundation.log.FormattedLogging;
import com.quabelor.reb.services.panel.MessagePanelService;

import org.springframework.context.ApplicationContext;
import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * Script to add uuids to entities which have uuids column in the database, e.g Recipient, Message Panel.
 * <p><b>Usage</b>: <code>UuidPopulator type batch total_batch</code> where:</p>
 * <ul>
 *     <li>
 *         <code>type</code>:                  The entity type of which the entity will be added to uuid column.
 *                                             <code>recipient</code> will be for recipients, <code>form</code> for
 *                                             RE forms.
 *     </li>
 *     <li><code>batch</code>:                 The batch size passed to the service.</li>
 *     <li><code>total_batch</code>:           The total batch size passed to the service (recipients only).</li>
 * </ul>
 * <p><b>Example</b>: <code>UuidPopulator recipient 1000 10000</code></p>
 */
public class UuidPopulator
{
    private static final FormattedLogging LOGGER = FormattedLogging.getLogger(UuidPopulator.class);
    /**
     * Used when the argument is missing or is not a parseable int.
     */
    private static final int DEFAULT_BATCH_SIZE = 1000;
    private static final int DEFAULT_TOTAL_BATCH_SIZE =  10000;


    public static void main(String[] args) {
        try {
            LOGGER.info("Running uuid populator");
            ApplicationContext context = new ClassPathXmlApplicationContext("classpath:resources/spring/integration/baseAppContext.xml");
            // Stays null when no argument is given. equalsIgnoreCase(null) returns false, so that
            // case falls through to the usage message.
            String objectType = getArgValue(args, 0, null);
            int batchSize = getArgIntValue(args, 1, DEFAULT_BATCH_SIZE);
            // Parsed for both types, but only the recipient path uses it.
            int totalBatch = getArgIntValue(args, 2, DEFAULT_TOTAL_BATCH_SIZE);

            if ("recipient".equalsIgnoreCase(objectType)) {
                updateRecipientsWithUuids(context, totalBatch, batchSize);
            } else if ("form".equalsIgnoreCase(objectType)) {
                updateFormsWithUuids(context, batchSize);
            } else {
                LOGGER.info("Invalid arguments. Usage: [recipient|form] batchSize transactionBatchSize");
            }

            // Exit status is 0 even after the usage message; only a RuntimeException gives 1.
            System.exit(0);
        } catch (RuntimeException t) {
            t.printStackTrace();
            System.exit(1);
        }
    }

    /**
     * Relies on the service eventually returning 0 once no recipient lacks a uuid. Any call
     * returning 0 or less ends the loop.
     */
    private static void updateRecipientsWithUuids(ApplicationContext context, int totalBatch, int batchSize) {
        int sum = 0;

        LOGGER.info("Start populating recipients with uuids");
        AccessService accessService = (AccessService) context.getBean("transactionalAccessService");

        // Informational only; the loop does not use this count.
        LOGGER.info("There are " + accessService.countRecipientsWithoutUuids() + " recipients without uuids");
        long startTime = System.currentTimeMillis();
        int batch;
        do {
            // Total batch goes first and batch size second, matching the argument order of this
            // helper.
            batch = accessService.addUuidToRecipients(totalBatch, batchSize);
            sum += batch;
            if (batch > 0) {
                LOGGER.info("Updated " + sum + " recipients with uuids");
            }
        } while (batch > 0);
        // sum totals all calls. For example, returns of 1000, 1000, 500 and 0 give four calls and
        // a logged total of 2500.
        LOGGER.info("Finish updating " + sum + " recipients with uuids in " + (System.currentTimeMillis() - startTime) + "ms");
    }

    /**
     * Forms take only the batch size. The loop ends on the first call that returns 0 or less.
     */
    private static void updateFormsWithUuids(ApplicationContext context, int batchSize) {
        int sum = 0;

        LOGGER.info("Start populating RE forms with uuids");
        MessagePanelService messagePanelService = (MessagePanelService) context.getBean("transactionalMessagePanelService");

        LOGGER.info("There are " + messagePanelService.countMessagePanelsWithoutUuids() + " forms without uuids");
        long startTime = System.currentTimeMillis();
        int batch;
        do {
            batch = messagePanelService.addUuidToMessagePanels(batchSize);
            sum += batch;
            if (batch > 0) {
                LOGGER.info("Updated " + sum + " forms with uuids");
            }
        } while (batch > 0);
        LOGGER.info("Finish updating " + sum + " forms with uuids in " + (System.currentTimeMillis() - startTime) + "ms");
    }

    /**
     * A missing argument yields "", which throws NumberFormatException and so gives the default.
     * So do "abc" and out-of-range text such as "3000000000". A negative number like "-5" parses
     * and is returned as is.
     */
    private static int getArgIntValue(String[] args, int index, int defaultValue) {
        int value;
        String strValue = getArgValue(args, index, "");
        try {
            value = Integer.valueOf(strValue);
        } catch (NumberFormatException e) {
            value = defaultValue;
        }

        return value;
    }

    /**
     * Returns the raw argument untrimmed, or defaultValue when the index is past the end.
     */
    private static String getArgValue(String[] args, int index, String defaultValue) {
        if (args.length > index) {
            return args[index];
        }

        return defaultValue;
    }
}
