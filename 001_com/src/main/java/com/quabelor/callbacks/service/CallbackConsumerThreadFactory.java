package com.quabelor.callbacks.service;

import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

/**
 * A thread factory that names its threads after a pattern, the vhost-version and a running
 * thread counter, to tell threads of recreated services apart.
 * <p></p>
 * It can also block interrupts.
 */
class CallbackConsumerThreadFactory implements ThreadFactory {

   /**
    * The default factory supplies the thread group and the wrapped runnable, and acts as a
    * fallback name.
    */
   private final ThreadFactory tf = Executors.defaultThreadFactory();
   private final AtomicBoolean allowInterrupts = new AtomicBoolean(true);
   private final AtomicLong threadCounter = new AtomicLong();
   private final String namingPattern;
   private final String vhostVersion;

   CallbackConsumerThreadFactory(String namingPattern, String vhostVersion) {
      this.namingPattern = namingPattern;
      this.vhostVersion = vhostVersion;
   }

   public void disableInterruptNotifications() {
      allowInterrupts.set(false);
   }

   public void enableInterruptNotifications() {
      allowInterrupts.set(true);
   }

   @Override
   public Thread newThread(Runnable r) {

      Thread ft = tf.newThread(r);
      // With a null pattern, the default factory's name is kept. Otherwise the name looks like
      // "callback-v2-dwrr-3".
      String name = namingPattern != null ? String
         .format(namingPattern, vhostVersion, threadCounter.incrementAndGet()) : ft.getName();
      return new Thread(ft.getThreadGroup(), ft, name) {

         // While interrupts are disabled, interrupt() does nothing to these threads.
         @Override
         public void interrupt() {
            if (allowInterrupts.get()) {
               super.interrupt();
            }
         }
      };
   }
}
