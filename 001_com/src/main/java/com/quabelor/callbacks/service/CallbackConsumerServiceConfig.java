/*
 * Holds the tunable settings of the callback consumer and validates the weights and the enable
 * flag as they are set. asDwrrConfig copies the settings into a DwrrConfiguration for the consume
 * manager.
 */
package com.quabelor.callbacks.service;

import com.quabelor.queue.fairconsumer.DwrrConfiguration;

public class CallbackConsumerServiceConfig {

   private static final String FALSE = "false";
   private static final String TRUE = "true";

   private int sampleExpiredMinutes = 15;

   private int maximumWeight = 10;

   // the amount of unack'd messages the queue will ask for
   private int prefetch = 50;

   private int minimumWeight = 0;

   // this is the number of threads available to process thru the queued events
   private int numberWorkers = 30;

   // callbacks will not be consumed by default
   private String enableConsumer = FALSE;

   public int getSampleExpiredMinutes() {
      return sampleExpiredMinutes;
   }

   public void setSampleExpiredMinutes(int sampleExpiredMinutes) {
      this.sampleExpiredMinutes = sampleExpiredMinutes;
   }

   public int getMaximumWeight() {
      return maximumWeight;
   }

   public void setMaximumWeight(int maximumWeight) {
      // Each weight setter checks the new value against the other current weight, so order
      // matters. Raising the maximum from 10 to 20 and then setting a minimum of 12 works, but
      // setting the minimum of 12 first throws because 12 exceeds 10.
      validateMinAndMaxWeight(this.minimumWeight, maximumWeight);
      this.maximumWeight = maximumWeight;
   }

   public int getPrefetch() {
      return prefetch;
   }

   public void setPrefetch(int prefetch) {
      this.prefetch = prefetch;
   }

   public int getMinimumWeight() {
      return minimumWeight;
   }

   public void setMinimumWeight(int minimumWeight) {
      validateMinAndMaxWeight(minimumWeight, this.maximumWeight);
      this.minimumWeight = minimumWeight;
   }

   public int getNumberWorkers() {
      return numberWorkers;
   }

   public void setNumberWorkers(int numberWorkers) {
      this.numberWorkers = numberWorkers;
   }

   public String getEnableConsumer() {
      if (enableConsumer == null) {
         return FALSE;
      }
      return enableConsumer;
   }

   /**
    * The value is matched case-insensitively and stored in lower case, so TRUE is kept as true.
    * Null throws NullPointerException, and any other text throws IllegalArgumentException.
    */
   public void setEnableConsumer(String enableConsumer) {
      if (enableConsumer == null) {
         throw new NullPointerException("enableConsumer must be 'true' or 'false");
      }

      String val = enableConsumer.toLowerCase();
      if (!TRUE.equals(val) && !FALSE.equals(val)) {
         throw new IllegalArgumentException("enableConsumer must be 'true' or 'false");
      }

      this.enableConsumer = val;
   }

   public boolean isDisableConsumer() {
      // Consumption counts as disabled only when the flag is false, which is also the default and
      // what a null field yields.
      return FALSE.equalsIgnoreCase(getEnableConsumer());
   }

   private void validateMinAndMaxWeight(int minWeight, int maxWeight) {
      // A maximum below 4 is rejected whatever the minimum is; for example, max 3 with min 0 fails
      // here.
      if (maxWeight < 4) {
         throw new IllegalArgumentException("maximum weight must >= 4");
      }
      if (minWeight > maxWeight) {
         throw new IllegalArgumentException("maximum weight must >= minimumWeight");
      }
      if (minWeight < 0) {
         throw new IllegalArgumentException("minimum weight must >= 0");
      }
   }

   DwrrConfiguration asDwrrConfig() {
      return new DwrrConfiguration().withMaximumAndMinimumWeight(getMaximumWeight(), getMinimumWeight())
                                    .withNumberWorkers(getNumberWorkers()).withPrefetch(getPrefetch())
                                    .withSampleExpiredMinutes(getSampleExpiredMinutes());
   }
}
