/*
 * Accepts timing logs from callers, buffers them in a bounded queue, and has one background thread
 * store them in batches through timingLogDAO. When that thread takes a log whose type equals
 * STRINGS[8], it first stores the pending batch and then hands the log to a second queue. A second
 * thread takes it from there, loads every stored log of that log's event, groups them per
 * notification, turns each group into an ordered timeline of intervals and saves the summed
 * durations through notificationTimingDAO. Both threads start in the constructor and loop forever,
 * so both DAO setters must run before the first log is stored or processed.
 */
package com.mitebex.apex.services.timing;

import com.mitebex.apex.dao.hibernate.TimingLogDAO;
import com.mitebex.apex.dao.jdbc.NotificationTimingDAO;
import com.mitebex.apex.model.event.Event;
import com.mitebex.apex.model.notifications.Notification;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;

/**
 * The {@link com.mitebex.apex.services.timing.TimingLogService} implementations.
 * It puts all incoming {@link TimingLog} to the queue,
 * then two threads are used:
 * <li>{@link LogSavingThread} to persist logs to DB;</li>
 * <li>{@link StatisticCalculatingThread} to calculate and persist statistics;</li>
 *
 */

public class TimingLogServiceImpl implements TimingLogService
{

    private static final Logger LOGGER = Logger.getLogger(TimingLogServiceImpl.class);

    //string table, decoded once when the class is loaded
    private static final String[] STRINGS =
            {
                decode(""), decode(""), decode(""), decode(""), decode(""),
                decode(""), decode(""), decode(""), decode(""), decode(""),
                decode(""), decode(""), decode(""), decode(""), decode(""),
                decode(""), decode(""), decode(""), decode(""), decode("")
            };

    /**
     * Filled by inject and drained only by LogSavingThread.
     */
    private final BlockingQueue<TimingLog> logQueue;
    /**
     * Receives only the trigger logs passed on by processLog and is drained by
     * StatisticCalculatingThread.
     */
    private final BlockingQueue<TimingLog> statisticsQueue;
    /**
     * Number of pending logs that forces a write to timingLogDAO.
     */
    private final int batchSize;

    /**
     * When false, inject drops every log, but both threads are still started.
     */
    private final boolean enableTimingLog;

    private TimingLogDAO timingLogDAO;

    private NotificationTimingDAO notificationTimingDAO;

    /**
     * XORs each character with one of five fixed keys picked by its index modulo 5, so the key
     * sequence repeats every five characters; for example, index 7 gives 7 % 5 = 2 and takes the
     * third key. The result is interned.
     */
    private static String decode(String encoded)
    {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++)
        {
            int key;
            switch (i % 5)
            {
                case 0:
                    key = 4;
                    break;
                case 1:
                    key = 71;
                    break;
                case 2:
                    key = 94;
                    break;
                case 3:
                    key = 20;
                    break;
                default:
                    key = 51;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    /**
     * Both queues get the same capacity, and ArrayBlockingQueue rejects a capacity below 1. The
     * threads start here, before the DAO setters can have been called.
     */
    public TimingLogServiceImpl(int queueCapacity, int batchSize, boolean enableTimingLog)
    {
        this.batchSize = batchSize;
        this.enableTimingLog = enableTimingLog;

        logQueue = new ArrayBlockingQueue<TimingLog>(queueCapacity);
        statisticsQueue = new ArrayBlockingQueue<TimingLog>(queueCapacity);
        new LogSavingThread().start();
        new StatisticCalculatingThread().start();
    }

    public void setTimingLogDAO(TimingLogDAO timingLogDAO)
    {
        this.timingLogDAO = timingLogDAO;
    }

    public void setNotificationTimingDAO(NotificationTimingDAO notificationTimingDAO)
    {
        this.notificationTimingDAO = notificationTimingDAO;
    }

    /**
     * First waits up to 10 ms for space. If the queue stays full, it blocks on put until the
     * saving thread frees a slot and logs the blocked time at debug level. An interruption is
     * logged and rethrown as an unchecked exception.
     */
    @Override
    public void inject(TimingLog log)
    {
        if (!enableTimingLog) return;
        try
        {
            if (!logQueue.offer(log,10, TimeUnit.MILLISECONDS))
            {
                long time = System.currentTimeMillis();
                logQueue.put(log);
                if (LOGGER.isDebugEnabled())
                {
                    time = System.currentTimeMillis() - time;
                    LOGGER.debug( STRINGS[4] + time + STRINGS[3] );
                }

            }
        } catch (InterruptedException e)
        {
            LOGGER.error(STRINGS[5]);
            throw new RuntimeException(e);
        }
    }

    /**
     * The list is the saving thread's reusable batch, so it is cleared only after saveAll returns.
     * If saveAll throws, the entries stay in the list and are written again with the next flush.
     */
    private void flush(List<TimingLog> list)
    {
        timingLogDAO.saveAll(list);
        list.clear();
    }

    /**
     * Called in a loop by LogSavingThread. The 2-second poll timeout stores a partial batch during
     * quiet periods. With batchSize 50, the 50th log triggers a write, while 20 logs followed by 2
     * seconds of silence are written as a batch of 20.
     */
    private void processLog(List<TimingLog> list) throws InterruptedException
    {
        TimingLog log = logQueue.poll(2, TimeUnit.SECONDS);

        if (log == null)
        {
             if (list.size()>0) flush(list);
            return;
        }
        // The batch is stored before the trigger is passed on, because calculateStats reads the
        // logs back from the database. The trigger log itself is not added to the batch.
        if (log.getType().equals(STRINGS[8]))
        {
            flush(list);
            // add throws IllegalStateException when this queue is full. run catches it as a
            // RuntimeException and logs it, and this trigger is then lost.
            statisticsQueue.add(log); //sent to the second thread to calculate statistics
            return;
        }
        list.add(log);
        if (list.size()>=batchSize) flush(list);
    }

    /**
     * Notifications whose timeline conversion returned null are absent from the map. Empty
     * timelines are skipped because saveAggregate reads the first and last items.
     */
    private void calculateStats(Event event)
    {
        Map<Long,List<TimingLog>> rawLogs = assembleHistories(timingLogDAO.findAllForEvent(event));
        Map<Long,List<TimelineItem>> timeline = convertToTimeline(rawLogs);
        for (Map.Entry<Long,List<TimelineItem>> entry: timeline.entrySet())
        {
            if (entry.getValue()!=null && entry.getValue().size()>0)
            {
              saveAggregate(entry.getKey(), entry.getValue());
            }
        }
    }

    /**
     * Routes each item's duration into one bucket by its description. An unknown description
     * throws IllegalArgumentException, which leaves the event's remaining notifications unsaved.
     * Total time runs from the first item's start to the last item's end.
     */
    private void saveAggregate(Long notificationId, List<TimelineItem> timeline)
    {

        TimelineItem first = timeline.get(0);
        TimelineItem last = timeline.get(timeline.size()-1);

        //all time between first and last
        long totalTime = last.end.getTime() - first.start.getTime();
        long realTime = 0;
        long queueWaiting = 0;
        long waitingTime = 0;
        long retryTime = 0;
        long realTimeCritical = 0;
        long realTimeCriticalLag = 0;
        long otherNodesTime = 0;

        long idleTime = 0;
        long criticalIdleTime = 0;

        long firstNodeTime = 0;
        long lastNodeTime = 0;

        Long firstNodeId = null;
        Long lastNodeId = null;

        Date agentHandlingStart = null;
        Date agentHandlingEnd = null;

        Date creationTime = null;

        boolean firstNode = true;

        //loop through entire timeline
        TimelineItem prev = null;
        for (TimelineItem item: timeline)
        {
            long dur = (item.end.getTime() - item.start.getTime());

            if (STRINGS[7].equals(item.description))
            {
                firstNodeTime = dur;
            }
            else if (STRINGS[6].equals(item.description))
            {
                otherNodesTime+=dur;
                // The first node id comes from the STRINGS[6] item, while firstNodeTime comes from
                // the STRINGS[7] item.
                firstNodeId = item.nodeId;
            }
            else if (STRINGS[17].equals(item.description))
            {
                otherNodesTime+=dur;
            }
            else if (STRINGS[19].equals(item.description))
            {
                retryTime += dur;
            }
            else if (STRINGS[9].equals(item.description))
            {
                waitingTime  += dur;
            }
            else if (STRINGS[16].equals(item.description))
            {
                queueWaiting += dur;
            }
            else if (STRINGS[13].equals(item.description))
            {
                realTimeCritical += dur;
                agentHandlingStart = item.start;
                agentHandlingEnd = item.end;
            }
            else if (STRINGS[14].equals(item.description))
            {
                        creationTime = item.start;
            }
            else if (STRINGS[10].equals(item.description))
            {
                lastNodeTime = dur;
                // The lag runs from the start of the STRINGS[14] item to the end of this item, so
                // a STRINGS[14] item must come earlier in the timeline.
                realTimeCriticalLag = item.end.getTime() - creationTime.getTime();
                lastNodeId = item.nodeId;
            }
            else if (STRINGS[0].equals(item.description))
            {
                // Time in STRINGS[0] items is removed from realTimeCritical where it overlaps the
                // latest agent-handling interval. For example, with handling from 0 s to 10 s and
                // this item from 4 s to 20 s, the overlap runs from the later start (4) to the
                // earlier end (10), so 6 s is subtracted.
                realTime += dur;
                firstNode = false;
                if (agentHandlingStart!=null)
                {
                    Date overStart = last(agentHandlingStart,item.start);
                    Date overEnd = first(agentHandlingEnd,item.end);
                    if (overStart.before(overEnd)) realTimeCritical-=(overEnd.getTime()-overStart.getTime());
                }
            }
            else
            {
                throw new IllegalArgumentException(STRINGS[18]+item.description);
            }

            // This is the gap from the previous item's end to this start. Positive gaps add to
            // idleTime. Negative gaps are overlaps and add to criticalIdleTime only until a
            // STRINGS[0] item is seen, including that item's own overlap, because firstNode is
            // cleared above. For example, a previous end at 100 ms and a start at 130 ms add 30 to
            // idleTime, while a start at 80 ms adds 20 to criticalIdleTime.
            long stat = prev==null?0:(item.start.getTime() - prev.end.getTime());
            if (stat>0) idleTime += stat;
            if (stat<0 && firstNode) criticalIdleTime+=-stat;

            prev = item;
        }
        // Without all three ids the statistics are only logged as a warning and nothing is saved.
        if (notificationId==null || firstNodeId==null || lastNodeId==null)
        {
            LOGGER.warn(STRINGS[12]+notificationId+STRINGS[15]+firstNodeId+STRINGS[11]+lastNodeId);
            return;
        }
        notificationTimingDAO.saveStatistics(notificationId,firstNodeId,lastNodeId,totalTime,realTime,
                firstNodeTime,otherNodesTime,waitingTime,queueWaiting,retryTime,realTimeCritical,realTimeCriticalLag,
                lastNodeTime,idleTime,criticalIdleTime);
    }

    /**
     * Returns the earlier date and treats null as absent. When both dates are equal, date2 is
     * returned.
     */
    private Date first(Date date1, Date date2)
    {
        if (date1==null) return date2;
        if (date2==null) return date1;
        return date1.before(date2)?date1:date2;
    }

    /**
     * Returns the later date and treats null as absent. When both dates are equal, date2 is
     * returned.
     */
    private Date last(Date date1, Date date2)
    {
        if (date1==null) return date2;
        if (date2==null) return date1;
        return date1.after(date2)?date1:date2;
    }


    /**
     * A notification whose log list cannot be turned into a timeline (result null) is dropped.
     */
    private Map<Long,List<TimelineItem>> convertToTimeline(Map<Long,List<TimingLog>> src)
    {
        Map<Long,List<TimelineItem>> result = new HashMap<Long,List<TimelineItem>>();
        for (Map.Entry<Long,List<TimingLog>> entry: src.entrySet())
        {
            List<TimelineItem> timeline = convertToTimeline(entry.getValue());
            if (timeline!=null) result.put( entry.getKey(), timeline );
        }
        return result;
    }

    /**
     * Reads the sorted logs up to the first STRINGS[2] log. A log with a duration becomes the
     * interval from createDate to createDate plus duration. If the matching next log starts after
     * that end, a filler item with a null id covers the gap, named after the previous item or, at
     * the start, after the next log's type. For example, a log at 1000 with duration 200 and a
     * match at 1500 yield 1000–1200 and a filler from 1200 to 1500. A log without a duration ends
     * where its match starts, and the whole list yields null if no match exists.
     */
    private List<TimelineItem> convertToTimeline(List<TimingLog> log)
    {
        List<TimelineItem> result = new ArrayList<TimelineItem>(log.size());

        int i=0;
        TimelineItem prev = null;
        for (int n=log.size();i<n;i++)
        {
            TimingLog logItem = log.get(i);
            if (logItem.getType().equals(STRINGS[2])) break;
            Long nodeId = logItem.getNode()==null?null:logItem.getNode().getId();
            if (logItem.getDuration()!=null)
            {
                Date end = new Date(logItem.getCreateDate().getTime()+logItem.getDuration().longValue());
                TimelineItem curr =
                        new TimelineItem( logItem.getId(), logItem.getType(), logItem.getCreateDate(), end,nodeId );
                result.add(curr);
                TimingLog next = findMatch(log,i,logItem.getType());
                if (next!=null && next.getCreateDate().after(end))
                {
                    String typeName = prev==null?next.getType():prev.description;
                    //fill the gap in the timeline, using previous type
                    prev = new TimelineItem(null,typeName, end, next.getCreateDate(), nodeId );
                    result.add( prev );
                }
                else
                {
                    prev = curr;
                }
            }
            else if (i+1<n)
            {
                TimingLog nextLog = findMatch(log,i,logItem.getType());
                if (nextLog==null) return null;
                prev = new TimelineItem( logItem.getId(), logItem.getType(), logItem.getCreateDate(),
                        nextLog.getCreateDate(), nodeId);
                result.add(prev);
            }
            else
            {
                break;
            }
        }
        return result;
    }

    /**
     * Scans forward from pos + 1. For type STRINGS[0], it returns the first STRINGS[1] log. For
     * any other type except STRINGS[1], it skips STRINGS[0] and STRINGS[1] logs and returns the
     * next remaining one. For type STRINGS[1], every candidate is skipped, so the result is null.
     */
    private TimingLog findMatch(List<TimingLog> log, int pos, String type)
    {
        for (int i=pos+1;i<log.size();i++)
        {
            TimingLog nextLog = log.get(i);
            String nextType = nextLog.getType();
            if (type.equals(STRINGS[0]) && nextType.equals(STRINGS[1]))
            {
                return nextLog;
            }
            else if (type.equals(STRINGS[0]) || type.equals(STRINGS[1])
                    || nextType.equals(STRINGS[0]) || nextType.equals(STRINGS[1]))
             continue;
            return nextLog;
        }
        return null;
    }


    /**
     * Logs of the four types STRINGS[7], STRINGS[6], STRINGS[0] and STRINGS[1] are shared by every
     * notification. All other logs are grouped by notification id and need a non-null
     * notification. Each STRINGS[2] log then produces a list of the shared logs plus its
     * notification's logs and its ancestors' logs, sorted by TimingLog's natural order. A second
     * STRINGS[2] log for the same notification replaces the earlier list.
     */
    private Map<Long,List<TimingLog>> assembleHistories(List<TimingLog> timingLogs)
    {
        List<TimingLog> common = new ArrayList<TimingLog>(4);
        Map<Long,List<TimingLog>> commonPath = new HashMap<Long,List<TimingLog>>();

        for (TimingLog log: timingLogs)
        {
             if (log.getType().equals(STRINGS[7])
                     || log.getType().equals(STRINGS[6]) || log.getType().equals(STRINGS[0]) ||
                     log.getType().equals(STRINGS[1]))
                 common.add(log);
            else
             {
                 long taskId = log.getNotification().getId();
                 List<TimingLog> list = commonPath.get(taskId);
                 if (list==null)
                 {
                     list = new ArrayList<TimingLog>();
                     commonPath.put(taskId, list);
                 }
                 list.add(log);
             }
        }

        Map<Long,List<TimingLog>> result = new HashMap<Long,List<TimingLog>>();
        for (TimingLog log: timingLogs)
        {
            if (log.getType().equals(STRINGS[2]))
            {
                List<TimingLog> list = new ArrayList<TimingLog>(15);
                list.addAll(common);
                long taskId = log.getNotification().getId();
                addFiltered(taskId,commonPath,list);
                Collections.sort(list);
                result.put(taskId,list);
            }
        }
        return result;
    }

    /**
     * Walks up parent links one level per round, adding the current set to dest and then
     * collecting the logs of every parent that has logs in src. The two sets are swapped and the
     * old one cleared for reuse. Rounds repeat until no parent has logs, so parent links must not
     * form a cycle, and duplicates are removed only within a round.
     */
    private void addFiltered(long taskId, Map<Long,List<TimingLog>> src, List<TimingLog> dest)
    {
        Set<TimingLog> curr = new HashSet<TimingLog>();
        curr.addAll( src.get(taskId) );
        Set<TimingLog> next = new HashSet<TimingLog>();
        while (!curr.isEmpty())
        {
            dest.addAll(curr);
            for (TimingLog log: curr)
            {
                Notification parent = log.getParent();
                if (parent!=null && src.containsKey(parent.getId()))
                {
                    next.addAll(src.get(parent.getId()));
                }
            }
            Set<TimingLog> tmp = curr;
            curr = next;
            next = tmp;
            next.clear();
        }
    }

    /**
     * One interval of a notification's timeline. The id is null for filler items that cover gaps
     * between logs.
     */
    private static class TimelineItem
    {

        public final Long id;
        public final String description;
        public final Date start;
        public final Date end;
        public final Long nodeId;

        private TimelineItem(Long id, String description, Date start, Date end, Long nodeId)
        {
            this.id = id;
            this.description = description;
            this.start = start;
            this.end = end;
            this.nodeId = nodeId;
        }
    }

    /**
     * Owns the batch list for its whole life. Exceptions are logged and the loop continues, so the
     * pending entries survive a failed write.
     */
    private class LogSavingThread extends Thread
    {
        private LogSavingThread()
        {
            super("");
        }

        @Override
        public void run()
        {
            List<TimingLog> list = new ArrayList<TimingLog>(batchSize);
            while (true)
            {
                try
                {
                    processLog(list);
                }
                catch (InterruptedException e)
                {
                    LOGGER.warn("");
                }
                catch (RuntimeException e)
                {
                    LOGGER.error("",e);
                }
            }
        }
    }

    /**
     * Blocks until a trigger arrives. A failure is logged together with the trigger log, and the
     * loop moves on to the next trigger.
     */
    private class StatisticCalculatingThread extends Thread
    {
        private StatisticCalculatingThread()
        {
            super("");
        }

        @Override
        public void run()
        {
            while (true)
            {
                TimingLog log = null;
                try
                {
                    log = statisticsQueue.take();
                    calculateStats(log.getEvent());
                }
                catch (InterruptedException e)
                {
                    LOGGER.warn("");
                }
                catch (RuntimeException e)
                {
                    LOGGER.error("" + log, e);
                }
            }
        }
    }

}
