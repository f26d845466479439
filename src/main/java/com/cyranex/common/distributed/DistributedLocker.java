package com.cyranex.common.distributed;

import java.util.concurrent.TimeUnit;

/**
 * Redis分布式锁
 *
 */
public interface DistributedLocker {
    /**
     * 获得锁，若锁占用不放，一直等待抢锁。
     * @param lockKey
     */
    void lock(String lockKey);

    /**
     * 获得锁，若锁占用不放，一直等待抢锁。
     * @param lockKey
     * @param leaseTime
     */
    void lock(String lockKey, int leaseTime);

    /**
     * 获得锁，若锁占用不放，一直等待抢锁。
     * @param lockKey
     */
    void lock(String lockKey, int leaseTime, TimeUnit unit);

    /**
     * 若当前没有人持锁，立即相应并获得锁。<br>
     * 若有人持锁，超时还未抢到锁，相应并返回 false。
     * @param lockKey
     * @return
     */
    boolean tryLock(String lockKey);

    /**
     * 若当前没有人持锁，立即相应并获得锁。<br>
     * 若有人持锁，超时还未抢到锁，相应并返回 false。
     * @param lockKey
     * @return
     */
    boolean tryLock(String lockKey, int waitTime);

    /**
     * 若当前没有人持锁，立即相应并获得锁。<br>
     * 若有人持锁，超时还未抢到锁，相应并返回 false。
     * @param lockKey
     * @return
     */
    boolean tryLock(String lockKey, int leaseTime, int waitTime);

    /**
     * 若当前没有人持锁，立即相应并获得锁。<br>
     * 若有人持锁，超时还未抢到锁，相应并返回 false。
     * @param lockKey
     * @return
     */
    boolean tryLock(String lockKey, int leaseTime, int waitTime, int interval);

    /**
     * 若当前没有人持锁，立即相应并获得锁。<br>
     * 若有人持锁，超时还未抢到锁，相应并返回 false。
     * @param lockKey
     * @param leaseTime
     * @param waitTime
     * @param interval
     * @param unit
     * @return
     */
    boolean tryLock(String lockKey, int leaseTime, int waitTime, int interval, TimeUnit unit);

    /**
     * 确定当前锁是否仍存在
     * @param lockKey
     * @return
     */
    boolean verifyLock(String lockKey);

    /**
     * 解锁
     * @param lockKey
     */
    void unlock(String lockKey);
}
