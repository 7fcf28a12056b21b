package com.dorravex.OAConnect.manager.threadpool.api;

import com.dorravex.OAConnect.manager.threadpool.manager.PoolTask;
import com.dorravex.OAConnect.manager.threadpool.manager.TypedThreadPool;

public interface TaskPool {

	 public void execute(PoolTask task);

	 public void shutdown();

	 /**
	  * The type is an int value from ThreadPoolTypeEnum.
	  */
	 public TypedThreadPool getPool(int type);
	 
	 /**
	  * True only if the task was found and removed.
	  */
	 public boolean remove(PoolTask task);

	 /** Same as execute; the name many callers use. */
	 default void addTask(PoolTask task) {
		 execute(task);
	 }

	 /** Same as execute; the name some callers use. */
	 default void submit(PoolTask task) {
		 execute(task);
	 }

	 /** Same as remove; the name many callers use. */
	 default boolean removeTask(PoolTask task) {
		 return remove(task);
	 }
}
