/*
 * Starts a minimal context with the distributed locker enabled and exercises it on one key. The
 * tests cover visibility through verifyLock, unlocking only by the holding thread of the same
 * instance, lock waiting on through an interrupt, a lease ending the lock, tryLock giving up after
 * its wait, and startup failing without a configured prefix.
 */
package com.cyranex.common.distributed;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.Duration;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Supplier;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.WebApplicationType;
import org.springframework.boot.autoconfigure.EnableAutoConfiguration;
import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.boot.test.context.SpringBootTest;

@SpringBootTest(classes = RedisDistributedLockerTest.LockApp.class)
class RedisDistributedLockerTest {

    @EnableAutoConfiguration
    @EnableDistributedLocker
    static class LockApp {
    }

    /**
     * nanoTime makes the key differ on each run, so a lock left over from an earlier run cannot
     * hold it.
     */
    private static final String KEY = "test-" + System.nanoTime();

    @Autowired
    private DistributedLocker locker;

    /** 在另一个线程里执行 */
    private <T> T elsewhere(Supplier<T> action) throws Exception {
        // supplyAsync runs the action on a pool thread, which counts as a different owner than the
        // test thread; get waits for it and rethrows a failure wrapped in ExecutionException.
        return CompletableFuture.supplyAsync(action).get();
    }

    @AfterEach
    void release() {
        // Runs on the test thread after every test, releasing any lock that a failed assertion
        // left held by that thread.
        locker.unlock(KEY);
    }

    @Test
    void lockIsSeenByVerifyLockUntilUnlocked() {
        locker.lock(KEY);
        assertTrue(locker.verifyLock(KEY));
        locker.unlock(KEY);
        assertFalse(locker.verifyLock(KEY));
    }

    @Test
    void onlyTheHolderUnlocksAndOthersWaitForIt() throws Exception {
        locker.lock(KEY);
        // While the test thread holds the key, a tryLock from another thread with a wait of 300
        // returns false.
        assertFalse(elsewhere(() -> locker.tryLock(KEY, 300)));
        elsewhere(() -> {
            locker.unlock(KEY);
            return null;
        });
        // The unlock from the other thread had no effect, so the key is still held.
        assertTrue(locker.verifyLock(KEY));
        // 同前缀的另一实例，线程id相同，也不能解锁
        RedisDistributedLocker otherInstance = new RedisDistributedLocker();
        // Copying the prefix and the Redis template makes the second instance address the same
        // key.
        otherInstance.setPrefix(((RedisDistributedLocker) locker).getPrefix());
        otherInstance.setRedisTemplate(((RedisDistributedLocker) locker).getRedisTemplate());
        otherInstance.unlock(KEY);
        assertTrue(locker.verifyLock(KEY));
        locker.unlock(KEY);
        // Once the holder releases it, another thread both acquires the key and sees it held.
        assertTrue(elsewhere(() -> locker.tryLock(KEY, 300) && locker.verifyLock(KEY)));
    }

    @Test
    void interruptedLockKeepsWaitingAndKeepsTheInterrupt() throws Exception {
        locker.lock(KEY);
        AtomicBoolean interrupted = new AtomicBoolean();
        Thread waiter = new Thread(() -> {
            // Blocks here because the test thread still holds the key.
            locker.lock(KEY);
            interrupted.set(Thread.currentThread().isInterrupted());
            locker.unlock(KEY);
        });
        waiter.start();
        TimeUnit.MILLISECONDS.sleep(200);
        waiter.interrupt();
        waiter.join(500);
        // The waiter is still alive half a second after the interrupt, so the interrupt did not
        // end its wait.
        assertTrue(waiter.isAlive());
        locker.unlock(KEY);
        waiter.join(5000);
        // After acquiring the lock, the waiter finds its interrupt flag still set.
        assertTrue(interrupted.get());
    }

    @Test
    void leaseEndsTheLock() throws Exception {
        locker.lock(KEY, 200);
        assertTrue(locker.verifyLock(KEY));
        // A lease of 200 has ended by the close of the 500 ms sleep, so the key is free without
        // any unlock.
        TimeUnit.MILLISECONDS.sleep(500);
        assertFalse(locker.verifyLock(KEY));
    }

    @Test
    void tryLockInSecondsReturnsWithinItsWait() {
        // The test thread takes the key; the tryLock below runs on another thread and must return
        // false within the 5-second limit.
        locker.lock(KEY);
        // 在另一个线程中运行，锁仍由本线程持有
        assertFalse(assertTimeoutPreemptively(Duration.ofSeconds(5),
                () -> locker.tryLock(KEY, 5, 1, 1, TimeUnit.SECONDS)));
    }

    @Test
    void startWithoutPrefixFails() {
        // Naming a config file that does not exist leaves the prefix unset, so startup fails at
        // the locker's prefix check.
        Exception e = assertThrows(Exception.class, () -> new SpringApplicationBuilder(LockApp.class)
                .web(WebApplicationType.NONE).run("--spring.config.name=no-such-config").close());
        assertTrue(e.getMessage().contains("prefix must not be null"), e.getMessage());
    }
}
