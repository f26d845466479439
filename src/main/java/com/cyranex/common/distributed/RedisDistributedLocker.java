/*
 * Implements the lock contract on Redis. Each lock is a hash at prefix plus lockKey, whose single
 * field names the owner as prefix, this instance's random id and the current thread id, and whose
 * expiry is the lease. A Lua script creates the hash and sets its millisecond expiry only when the
 * key is absent, otherwise returning its remaining TTL; lock retries it forever, tryLock until a
 * wait deadline. unlock deletes the key only when the caller's owner field is present. Settings
 * bind from cyranex.distributedlock, the template arrives through its setter, and initDeploy fills
 * defaults before use.
 */
package com.cyranex.common.distributed;

import java.util.Collections;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import javax.annotation.PostConstruct;

import lombok.Data;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.data.redis.core.script.DefaultRedisScript;
import org.springframework.data.redis.serializer.Jackson2JsonRedisSerializer;
import org.springframework.stereotype.Component;
import org.springframework.util.Assert;

/**
 * Redis分布式锁实现
 *
 */
@Component
@ConfigurationProperties(prefix = "cyranex.distributedlock")
@Data
public class RedisDistributedLocker implements DistributedLocker {
    private static final Logger LOGGER = LoggerFactory.getLogger(RedisDistributedLocker.class);
    /**
     * Script arguments go through Jackson, so the owner is stored as its JSON text; acquire and
     * unlock share this serializer, which keeps the stored field and the checked field identical.
     */
    private Jackson2JsonRedisSerializer<Object> redisSerializer = new Jackson2JsonRedisSerializer<Object>(Object.class);
    /**
     * Reads the script's integer reply; the nil returned on a fresh acquisition comes back as
     * null.
     */
    private Jackson2JsonRedisSerializer<Long> redisSerializerLong = new Jackson2JsonRedisSerializer<>(Long.class);
    /**
     * 默认抢锁最大超时
     */
    private final static int DEFAULT_WAITTIMEMS = 10000;
    /**
     * 默认锁失效时间 5s
     */
    private final static int DEFAULT_LEASETIMEMS = 5000;
    /**
     * 默认等待时间  100ms
     */
    private final static int DEFAULT_INTERVAL = 100;
    /**
     * 等待时间
     */
    private int waitTimeMs;
    /**
     * 锁失效时间
     */
    private int leaseTimeMs;
    /**
     * 循环时间
     */
    private int intervalMs;
    /**
     * 锁key前缀
     */
    private String prefix;
    /**
     * 本实例标识，与线程id一起组成锁的持有者，避免不同服务实例中相同线程id互相解锁
     */
    private final String instanceId = UUID.randomUUID().toString();

    private RedisTemplate<String, String> redisTemplate;

    /**
     * 设置使用的 RedisTemplate
     * @param redisTemplate RedisTemplate
     */
    @Autowired
    public void setRedisTemplate(RedisTemplate<String, String> redisTemplate) {
        // A null template fails bean creation here instead of at the first lock call.
        Assert.notNull(redisTemplate, "RedisTemplate must not be null");
        this.redisTemplate = redisTemplate;
    }

    /**
     * 设值初始化
     */
    @PostConstruct
    public void initDeploy() {
        // Startup fails unless cyranex.distributedlock.prefix is set. Non-positive timings fall back
        // to 10000 ms wait, 5000 ms lease and 100 ms interval.
        Assert.notNull(prefix, "prefix must not be null");
        if(waitTimeMs <= 0){
            this.waitTimeMs = DEFAULT_WAITTIMEMS;
        }
        if(leaseTimeMs <= 0){
            this.leaseTimeMs = DEFAULT_LEASETIMEMS;
        }
        if(intervalMs <= 0){
            this.intervalMs = DEFAULT_INTERVAL;
        }
    }

    /**
     * Uses the configured lease, which initDeploy guarantees is positive.
     */
    @Override
    public void lock(String lockKey) {
        lock(lockKey, this.leaseTimeMs, TimeUnit.MILLISECONDS);
    }

    @Override
    public void lock(String lockKey, int leaseTime) {
        lock(lockKey, leaseTime, TimeUnit.MILLISECONDS);
    }

    @Override
    public void lock(String lockKey, int leaseTime, TimeUnit unit) {
        //空值不加锁
        if (lockKey == null){
            // The caller returns normally and cannot tell this apart from a real acquisition.
            return;
        }
        //锁失效时间
        long unitLeaseTime = unit.toMillis(leaseTime);
        //redis锁key
        String redisLock = prefix + lockKey ;

        // Blocks with no deadline, retrying every intervalMs. An interrupt does not end the wait; the
        // interrupt status is restored once the lock is held.
        boolean interrupted = false;
        while (true){
            LOGGER.debug("[【DistributedLocker】][tryLock][ lockKey={} ]", redisLock);
            // The script tests existence only, so a thread already holding the key gets its
            // remaining TTL back and waits like any other caller.
            String script =  "if (redis.call('exists', KEYS[1]) == 0) then " +
                                    "redis.call('hset', KEYS[1], ARGV[1], 1); " +
                                    "redis.call('pexpire', KEYS[1], ARGV[2]); " +
                                    "return nil; " +
                              "end; " +
                              "return redis.call('pttl', KEYS[1]);";

            DefaultRedisScript<Long> redisScript = new DefaultRedisScript<>();
            redisScript.setScriptText(script);
            redisScript.setResultType(Long.class);

            // The owner field is prefix, instance id and thread id, so unlock only succeeds from the
            // same thread of the same locker.
            Long redisLockLeaseTime = this.redisTemplate.execute(redisScript, this.redisSerializer, this.redisSerializerLong, Collections.singletonList(redisLock),prefix + instanceId + Thread.currentThread().getId(), unitLeaseTime);

            //lua 返回值为null 加锁成功
            if(redisLockLeaseTime == null){
                LOGGER.debug("[【DistributedLocker】][success][ lockKey={} ][ expireTime={}ms ]", redisLock, unitLeaseTime);
                if (interrupted) {
                    Thread.currentThread().interrupt();
                }
                return;
            }
            try {
                // Sleeps the configured intervalMs; with defaults, a lock held for another second
                // is retried about ten times.
                TimeUnit.MILLISECONDS.sleep(intervalMs);
            } catch (InterruptedException e) {
                LOGGER.warn("[【DistributedLocker】][ exception={} ]", e);
                interrupted = true;
            }
        }
    }

    @Override
    public boolean tryLock(String lockKey) {
        // By default this is a 5000 ms lease, 10000 ms wait and 100 ms interval.
        return tryLock(lockKey, this.leaseTimeMs, this.waitTimeMs, this.intervalMs, TimeUnit.MILLISECONDS);
    }

    @Override
    public boolean tryLock(String lockKey, int waitTime) {
        return tryLock(lockKey, this.leaseTimeMs, waitTime, this.intervalMs, TimeUnit.MILLISECONDS);
    }

    @Override
    public boolean tryLock(String lockKey, int leaseTime, int waitTime) {
        return tryLock(lockKey, leaseTime, waitTime, this.intervalMs, TimeUnit.MILLISECONDS);
    }

    @Override
    public boolean tryLock(String lockKey, int leaseTime, int waitTime, int interval) {
        return tryLock(lockKey, leaseTime, waitTime, interval, TimeUnit.MILLISECONDS);
    }

    @Override
    public boolean tryLock(String lockKey, int leaseTime, int waitTime, int interval, TimeUnit unit) {
        //空值不加锁
        if (lockKey == null){
            // A null key reports success, so a caller guarding work with tryLock runs it.
            return true;
        }
        //锁失效时间
        long unitLeaseTime = unit.toMillis(leaseTime);
        // All three times share the caller's unit: tryLock(k, 5, 10, 1, SECONDS) leases 5000 ms,
        // gives up after about 10000 ms and retries every 1000 ms.
        long unitIntervalTime = unit.toMillis(interval);
        //最后等待时间
        final long finalWaitTime = System.currentTimeMillis() + unit.toMillis(waitTime);
        //redis锁key
        String redisLock = prefix + lockKey ;

        while (true){
            LOGGER.debug("[【DistributedLocker】][tryLock][ lockKey={} ]", redisLock);
            String script =  "if (redis.call('exists', KEYS[1]) == 0) then " +
                    "redis.call('hset', KEYS[1], ARGV[1], 1); " +
                    "redis.call('pexpire', KEYS[1], ARGV[2]); " +
                    "return nil; " +
                    "end; " +
                    "return redis.call('pttl', KEYS[1]);";

            DefaultRedisScript<Long> redisScript = new DefaultRedisScript<>();
            redisScript.setScriptText(script);
            redisScript.setResultType(Long.class);

            Long redisLockLeaseTime = this.redisTemplate.execute(redisScript, this.redisSerializer, this.redisSerializerLong, Collections.singletonList(redisLock),prefix + instanceId + Thread.currentThread().getId(), unitLeaseTime);

            LOGGER.debug("[【DistributedLocker】][success][ lockKey={} ][ redisLockLeaseTime={}ms ]", redisLock, redisLockLeaseTime);

            //lua 返回值为null 加锁成功
            if(redisLockLeaseTime == null){
                LOGGER.debug("[【DistributedLocker】][success][ lockKey={} ][ expireTime={}ms ]", redisLock, unitLeaseTime);
                return true;
            }
            //等待时间用完，返回抢锁失败
            if((finalWaitTime - System.currentTimeMillis()) <= 0){
                return false;
            }
            try
            {
                TimeUnit.MILLISECONDS.sleep(unitIntervalTime);
            }
            catch (InterruptedException e){
                LOGGER.warn("[【DistributedLocker】][ exception={} ]", e);
                // Unlike lock, an interrupt ends the attempt with false, and the interrupt status
                // is restored for the caller.
                Thread.currentThread().interrupt();
                return false;
            }
        }
    }

    @Override
    public boolean verifyLock(String lockKey) {
        // Checks existence only, so it is true whichever thread or instance holds the key.
        return redisTemplate.hasKey(prefix + lockKey);
    }

    @Override
    public void unlock(String lockKey) {
        if (lockKey == null){
            return;
        }
        String redisLock = prefix + lockKey ;
        // Returns 1 when the key is gone or was deleted and 2 when another owner holds it; the
        // reply is not read, so unlock returns normally either way.
        String script =  "if (redis.call('exists', KEYS[1]) == 0) then " +
                                "return 1; " +
                         "end;" +
                         "if (redis.call('hexists', KEYS[1], ARGV[1]) == 0) then " +
                                "return 2;" +
                         "end; " +
                         "redis.call('del', KEYS[1]);" +
                         "return 1;";
        DefaultRedisScript<Long> redisScript = new DefaultRedisScript<>();
        redisScript.setScriptText(script);
        redisScript.setResultType(Long.class);

        // Built exactly as in the acquire calls; a different thread finds no matching field and
        // leaves the key to expire.
        String field = prefix + instanceId + Thread.currentThread().getId();
        redisTemplate.execute(redisScript , this.redisSerializer, this.redisSerializerLong, Collections.singletonList(redisLock), field);
    }
}
