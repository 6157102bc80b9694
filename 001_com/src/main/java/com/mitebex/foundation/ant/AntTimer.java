/*
 * Runs a set of nested Ant tasks in order and prints how long they took. Ant hands each nested
 * element to addTask, which skips nulls and queues the rest. execute then runs each task through
 * perform, records its name, and prints those names followed by the elapsed time. The nanosecond
 * clock is used only when verbose is on and the reported Java version is at least 1.5. The list of
 * executed names is never cleared, so running the same instance again prints the earlier names
 * too.
 */
package com.mitebex.foundation.ant;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;
import org.apache.tools.ant.TaskContainer;

public class AntTimer extends Task implements TaskContainer {

       private List<Task> nestedTasks;

       private String name;

       private boolean verbose;

       private List<String> executedTaskNames;

       private String space = "     ";

       /**
        * Relies on space being declared and initialised first, so the prefix is five spaces.
        */
       private String msg = space + "[Timer] " + "Elapsed time for executing task(s): ";

       @SuppressWarnings("unused")
	public void execute() throws BuildException {

             // hiTi is only set inside the verbose block, so non-verbose runs always use the
             // millisecond clock.
             boolean hiTi = false;

              if (verbose) {

                      String vs = System.getProperty("java.version");

                      System.out.println("System reports java version " + vs);

                      // java 1.5 uses numbers 1.5, 1.6, 1.7, etc.

                      float vf = Float.parseFloat(vs.substring(0, Math.min(3, vs.length())));

                      // The version comes from the first three characters: "1.8.0_292" becomes 1.8
                      // and "11.0.2" becomes "11." (11.0), both of which select the nanosecond
                      // timer.
                      if( vf < 1.5 ) {

                              System.out.println("Using standard timer resolution");

                              hiTi = false;

                      } else {

                              System.out.println("Using high resolution timer");

                              hiTi = true;

                      }

              }

              long start, end, elapsed;

              if( hiTi ) {

                      // use new java 5 high resolution timer

                      start = System.nanoTime();

              } else {

                      start = System.currentTimeMillis();

              }

              if (verbose) {

                      if(name != null) {

                              System.out.println("named " + name + " started");

                      } else {

                              System.out.println("started");

                      }

              }

              Task task;

              // Tasks run in the order they were added. If perform throws a BuildException, the
              // loop stops and no timing is printed.
              for (Iterator<Task> iterator = getNestedTasks().iterator(); iterator.hasNext();) {

                      task = (Task) iterator.next();

                      task.perform();

                      // A name is recorded only after its task's perform returns.
                      addExecutedTaskName( task.getTaskName() );             

              }

              if( hiTi ) {

                      end = System.nanoTime();

              } else {

                      end = System.currentTimeMillis();

              }

              // Calculation used for either timing code

              long hiElapsed = 0;

              if ( hiTi ) {

                      // hiElapsed is fulling ns result

                      hiElapsed = end - start;

                      // scale elapsed to milliseconds since calc below assume this

                      elapsed = (long) (hiElapsed/1000000);

              } else {

                      elapsed = end - start;

              }

              // Split the elapsed milliseconds into minutes, seconds and milliseconds

              long min = elapsed / 60000;

              // Example: 125340 ms gives min 2, minRem 5340, sec 5, and ms 125340 - 120000 - 5000
              // = 340.
              long minRem = elapsed % 60000;

              long sec = minRem / 1000;

              long ms = elapsed - (min * 60000) - (sec * 1000);

              printExecutedTaskNames();

              // The leading newline ends the name line, which printExecutedTaskNames leaves open.
              // When no task ran, it produces a blank line instead.
              System.out.print( 
            		
                              "\n" +
                              space +
                              min + " minute(s) " +
                              sec + " second(s) " +
                              ms  + " millisecond(s) "
                            		  
                            );

              // Remaining nanoseconds below the millisecond

              if (hiTi) {

                      // Example: 1234567 ns gives elapsed 1 ms and hiRem 234567 ns.
                      long hiRem = hiElapsed - (elapsed * 1000000);

                      System.out.print( hiRem + " nannosecond(s)" );

              }

              System.out.println();

       }

 

       public void setName(String name) { this.name = name; }

       /**
        * Only the exact lowercase "true" turns verbose on. Any other value leaves it unchanged,
        * and a null argument throws a NullPointerException.
        */
       public void setVerbose( String vlevel ) {

              if ( vlevel.compareTo("true") == 0 ) {

                      this.verbose = true;

              }

       }  

 

       public void addTask(Task task) {

              if (task != null) {

                      getNestedTasks().add(task);

              }

       }

 

       /**
        * Creates the list on first use, so addTask and execute work without any constructor setup.
        */
       private List<Task> getNestedTasks() {

              if (this.nestedTasks == null) {

                      this.nestedTasks = new LinkedList<Task>();

              }

              return this.nestedTasks;

       }

 

       private List<String> getExecutedTaskNames() {

              if (this.executedTaskNames == null) {

                      this.executedTaskNames = new LinkedList<String>();

              }

              return this.executedTaskNames;

       }

 

       private void addExecutedTaskName(String taskName) {

              getExecutedTaskNames().add(taskName);

       }

 

       private void printExecutedTaskNames() {

              List<String> names = getExecutedTaskNames();

              // Prints all names space-separated on one line without ending it.
              if(names.size() > 0) {

                      Iterator<String> i;

                      System.out.print(msg);

                      for (i = names.iterator(); i.hasNext(); ) {

                              System.out.print( i.next() );

                              System.out.print( " ");

                      }

              } else {

                      System.out.println(space + "No task is timed by the timer.");

              }

       }

      
 

}
