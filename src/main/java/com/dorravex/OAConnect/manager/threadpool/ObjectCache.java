/*
 * Keeps one lazily created object per key in a static synchronized map, so repeated requests for
 * the same class, or for the same class with the same constructor arguments, return the same
 * object. getInstance keys by class name and builds through the no-argument constructor;
 * getInstanceWithArgs adds each argument's string form to the key and builds through a matching
 * public constructor. Both hold the map's lock around lookup, creation and insertion, and cache
 * only non-null results, so a failed creation is tried again on the next call. clearCache empties
 * the map for every caller.
 */
package com.dorravex.OAConnect.manager.threadpool;

import android.util.Log;

import java.lang.reflect.Constructor;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class ObjectCache
{
    private static final String LOG_TAG = ObjectCache.class.getSimpleName();
    /**
     * Shared by both lookup methods; getInstance's plain class-name key is also the key
     * getInstanceWithArgs uses when paramValues is null, so those two calls return the same
     * object.
     */
    private static Map<String, Object> instanceCache = Collections
            .synchronizedMap(new HashMap<String, Object>());

    /**
     * 返回指定类型的单个实例对象
     *
     * @param clazz 需要创建单例实例的类
     * @return 类clazz的实例对象，如果创建失败，返回null
     */
    @SuppressWarnings("unchecked")
    public static <T> T getInstance(Class<T> clazz)
    {
        synchronized (ObjectCache.class)
        {
            if (instanceCache == null)
            {
                instanceCache = Collections
                        .synchronizedMap(new HashMap<String, Object>());
            }
        }

        // Holding the map's lock across get, create and put means two threads asking for the same
        // key cannot both build an instance.
        synchronized (instanceCache)
        {
            T instance = (T) instanceCache.get(clazz.getName());
            if (instance == null)
            {
                instance = createInstance(clazz);
                if (instance != null)
                {
                    instanceCache.put(clazz.getName(), instance);
                }
            }
            return instance;
        }
    }

    /**
     * 获取指定构造方法单例对象
     *
     * @param clazz          指定的类
     * @param parameterTypes 指定参数类型，若有多个类型需按顺序写在数组内，如果无参数，可写null，该方法只用来获取单例对象，不作任何其他操作
     * @param paramValues    指定参数，若有多个参数需按顺序写在数组内(应与parameterTypes中的类型一一对应)，如果无参数，可写null
     * @return 类clazz的实例对象，如果创建失败，返回null
     */
    @SuppressWarnings("unchecked")
    public static <T> T getInstanceWithArgs(Class<T> clazz,
                                            Class<?>[] parameterTypes, Object[] paramValues)
    {
        String className = clazz.getName();// 需要创建的类的名字
        synchronized (ObjectCache.class)
        {
            if (instanceCache == null)
            {
                instanceCache = Collections
                        .synchronizedMap(new HashMap<String, Object>());
            }
        }
        synchronized (instanceCache)
        {
            if (paramValues != null)// 需要考虑有构造方法有多个参数的情况
            {
                // Example: arguments {"a", 3} for a class Foo give Foo's full name followed by
                // "|a|3"; a null argument adds "|null".
                for (Object objParam : paramValues)
                {// 多个参数构造的单例在缓存中的KEY为类名加所有构造参数
                    className += "|";
                    className += String.valueOf(objParam);
                }
            }
            T instance = (T) instanceCache.get(className);
            if (instance == null)
            {
                instance = createInstanceWithArgs(clazz, parameterTypes,
                        paramValues);
                if (instance != null)
                {
                    instanceCache.put(className, instance);
                }
            }
            return instance;
        }
    }

    private static <T> T createInstance(Class<T> clazz)
    {
        T instance = null;
        try
        {
            // Class.newInstance needs an accessible no-argument constructor; only the two caught
            // exceptions become a logged null, and anything the constructor itself throws reaches
            // the caller.
            instance = clazz.newInstance();
        }
        catch (InstantiationException e)
        {
            Log.e(LOG_TAG, "创建对象实例失败!" + e.toString());
        }
        catch (IllegalAccessException e)
        {
            Log.e(LOG_TAG, "创建对象实例失败!" + e.toString());
        }
        return instance;
    }

    private static <T> T createInstanceWithArgs(Class<T> clazz,
                                                Class<?>[] parameterTypes, Object[] paramValues)
    {
        T instance = null;
        try
        {
            // getConstructor matches a public constructor by exact parameter types and treats a
            // null array as no parameters; any failure here or in newInstance is logged and yields
            // null.
            Constructor<T> pc = clazz
                    .getConstructor(parameterTypes);
            instance = pc.newInstance(paramValues);
        }
        catch (InstantiationException e)
        {
            Log.e(LOG_TAG, "创建对象实例失败!" + e.toString());
        }
        catch (Exception e)
        {
            Log.e(LOG_TAG, "创建对象实例失败!" + e.toString());
        }
        return instance;
    }

    public static void clearCache()
    {
        if (instanceCache != null)
        {
            instanceCache.clear();
        }
    }

    /**
     * Runs when an ObjectCache instance is collected and empties the static cache that all callers
     * share.
     */
    @Override
    protected void finalize() throws Throwable
    {// 在回收前清空内存
        clearCache();
        super.finalize();
    }
}
