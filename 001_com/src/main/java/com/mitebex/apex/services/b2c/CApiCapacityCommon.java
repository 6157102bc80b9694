/*
 * Base for capacity components: it runs the subclass's doPeriodJob on a java.util.Timer and gives
 * subclasses a RedisTemplate with byte-level serialize helpers, metrics, and host-specific
 * identifiers. The persistence key and host name are computed once at class load and shared by
 * every instance. The template, metrics and timer settings are set through setters, and the delay
 * and period must be set before init, which reads them. Call stop before init is called again,
 * because init replaces its timer reference.
 */
package com.mitebex.apex.services.b2c;

import com.mitebex.apex.AlarmPointObject;
import com.mitebex.apex.component.b2c.LogMessages;
import com.mitebex.foundation.log.FormattedLogging;
import com.mitebex.foundation.network.InetSupport;
import com.quabelor.metrics.Metrics;

import java.util.Timer;
import java.util.TimerTask;

import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.data.redis.serializer.RedisSerializer;

public abstract class CApiCapacityCommon<K,V> extends AlarmPointObject {
    private static final FormattedLogging LOGGER = FormattedLogging.getLogger(CApiCapacityCommon.class);

    protected static final String PERSISTENT_ALL_KEY = "x.capa.all";
    private static final String PERSISTENT_KEY_PREFIX = "x.capa.";
    /**
     * Set in the static block to the "x.capa." prefix followed by the local IP, giving each host
     * its own key.
     */
    private static String PERSISTENCE_KEY = null;

    //computed local host ip, just once in class and define in stone
    static {
        try {
            PERSISTENCE_KEY = PERSISTENT_KEY_PREFIX + InetSupport.getLocalHostIP();
        } catch (RuntimeException ex) {
            LOGGER.error("Failed to resolve local IP Address. Check host name.", ex);
            // Class loading ends the whole JVM with status 2 when the local IP cannot be resolved,
            // so no instance ever runs with a null key.
            System.exit(2);
        }
    }

    private static final String HOST_NAME = InetSupport.getHostName("UNKNOWN_HOST");

    protected static final String OUTGOING = "outgoing";
    protected static final String CALLBACK = "callback";

    private Timer timer;
    private Metrics metrics;

    private RedisTemplate<K,V> template;

    private int timerDelayMS = 200;
    private int timerPeriodMS = 2000;

    protected RedisTemplate<K,V> getTemplate() {
        return template;
    }

    public void setTemplate(RedisTemplate<K,V> template) {
        this.template = template;
    }

    protected String getPersistentKey() {
        return PERSISTENCE_KEY;
    }

    protected String getHostName() {
        return HOST_NAME;
    }

    /**
     * Timer.schedule uses fixed-delay timing, so with the defaults the first run is at 200 ms and
     * later runs start 2000 ms after the previous one started, drifting if a run is slow. Timer
     * rejects a negative delay or a period that is not positive.
     */
    public void init() {
        // Schedule task per the configured delay and period (continue until canceled)
        timer = new Timer();
        timer.schedule(createTimerTask(), getTimerDelayMS(), getTimerPeriodMS());
    }

    public void stop() {
        if (timer != null) {
            // Cancel discards pending runs but lets a run in progress finish. Nulling the field
            // makes later stop calls harmless.
            timer.cancel();
            timer = null;
        }
    }

    /**
     * Package-private, so only subclasses in this package can implement it.
     */
    abstract void doPeriodJob();

    @SuppressWarnings("unchecked")
    protected byte[] serializeValue(Object value) {
        // The value serializer is cast to take any Object; a value it cannot handle fails at
        // serialize time.
        RedisSerializer<Object> s = (RedisSerializer<Object>) getTemplate().getValueSerializer();
        return s.serialize(value);
    }

    protected byte[] serializeString(String value) {
        return getTemplate().getStringSerializer().serialize(value);
    }

    protected String  deserializeString(byte[] toDeserialize) {
        return (String) getTemplate().getStringSerializer().deserialize(toDeserialize);
    }

    @SuppressWarnings("unchecked")
    protected V deserializeValue(byte[] toDeserialize) {
        // The cast to V is unchecked, so a wrong stored type surfaces as ClassCastException where
        // the caller uses the result.
        V deserialize = (V) getTemplate().getValueSerializer().deserialize(toDeserialize);
        return deserialize;
    }

    private TimerTask createTimerTask() {
        return new TimerTask()
        {
            @Override
            public void run() {
                try
                {
                    doPeriodJob();
                }
                catch(RuntimeException e)
                {
                    logError(LogMessages.CAPACITY_STORE_RATES_ERROR, e.getMessage());
                }
            }
        };
    }

    protected int getTimerPeriodMS() {
        return timerPeriodMS;
    }

    public void setTimerPeriodMS(int timerPeriodMS) {
        this.timerPeriodMS = timerPeriodMS;
    }

    protected int getTimerDelayMS() {
        return timerDelayMS;
    }

    public void setTimerDelayMS(int timerDelayMS) {
        this.timerDelayMS = timerDelayMS;
    }

    protected Metrics getMetrics() {
        return metrics;
    }

    public void setMetrics(Metrics metrics) {
        this.metrics = metrics;
    }


}
