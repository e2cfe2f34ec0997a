/*
 * Starts the goods service, from main as a standalone Spring Boot process or through configure
 * when a servlet container deploys it, and declares shared beans: a Redis pool factory, a Jedis
 * client borrowed from that pool, a 500-thread task scheduler and a two-thread scheduled executor.
 * Once the context is ready, run prints the name of every bean definition in sorted order.
 */
package com.teldenor.goods;

import com.alicp.jetcache.anno.config.EnableCreateCacheAnnotation;
import com.alicp.jetcache.anno.config.EnableMethodCache;
import com.alicp.jetcache.autoconfigure.JedisPoolFactory;
import com.teldenor.common.biz.log.config.SimpleLogRepositoryFactoryBean;

import java.util.Arrays;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.CommandLineRunner;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.autoconfigure.domain.EntityScan;
import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.boot.web.support.SpringBootServletInitializer;
import org.springframework.cloud.client.circuitbreaker.EnableCircuitBreaker;
import org.springframework.cloud.client.discovery.EnableDiscoveryClient;
import org.springframework.cloud.context.config.annotation.RefreshScope;
import org.springframework.cloud.netflix.feign.EnableFeignClients;
import org.springframework.cloud.netflix.hystrix.EnableHystrix;
import org.springframework.context.ApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.DependsOn;
import org.springframework.data.jpa.repository.config.EnableJpaRepositories;
import org.springframework.scheduling.annotation.EnableAsync;
import org.springframework.scheduling.concurrent.ThreadPoolTaskScheduler;
import org.springframework.transaction.annotation.EnableTransactionManagement;
import org.springframework.web.servlet.config.annotation.EnableWebMvc;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPool;

/**
 * Spring Boot entry point and servlet initializer. The scans cover all of com.teldenor, so
 * components, entities and JPA repositories from shared modules load here too; repositories are
 * built through SimpleLogRepositoryFactoryBean.
 */
@EnableWebMvc
@EnableDiscoveryClient
@EnableFeignClients(basePackages = {"com.teldenor.common.biz.feginclient", "com.teldenor.goods.platform.feign"})
@EnableCircuitBreaker
@RefreshScope
@EnableAsync
@EnableHystrix
@SpringBootApplication
@EnableTransactionManagement
@ComponentScan(basePackages = {"com.teldenor"})
@EnableMethodCache(basePackages = "com.teldenor.biz")
@EnableCreateCacheAnnotation
@EntityScan(value = "com.teldenor")
@EnableJpaRepositories(value = {"com.teldenor"}, repositoryFactoryBeanClass = SimpleLogRepositoryFactoryBean.class)
public class GoodsApplication extends SpringBootServletInitializer implements CommandLineRunner {

    // Injected by Spring before run is called; run reads the full list of bean definition names
    // from it.
    @Autowired
    private ApplicationContext appContext;

    // Used when a servlet container deploys the service: the container calls this instead of main,
    // and the builder is pointed at this class so the same annotations and beans apply.
    @Override
    protected SpringApplicationBuilder configure(SpringApplicationBuilder application) {
        return application.sources(GoodsApplication.class);
    }


    // Builds the Jedis pool from the remote.default settings; @DependsOn makes Spring create the
    // bean named redisAutoInit before this one.
    @Bean(name = "defaultPool")
    @DependsOn(value = "redisAutoInit")
    public JedisPoolFactory defaultPool() {
        return new JedisPoolFactory("remote.default", JedisPool.class);
    }

    @Bean
    public Executor defaultThreadPool() {
        // initialize() builds the underlying executor, sized to 500 threads, before the bean is
        // returned.
        ThreadPoolTaskScheduler executor = new ThreadPoolTaskScheduler();
        executor.setPoolSize(500);
        executor.initialize();
        return executor;
    }

    @Bean
    public ScheduledExecutorService schedulePool() {
        return Executors.newScheduledThreadPool(2);
    }

    public static void main(String[] args) {
        SpringApplication.run(GoodsApplication.class, args);
    }

    @Bean
    public Jedis defaultClient() throws Exception {
        // Calling defaultPool() here goes through Spring's configuration proxy, so it gets the
        // existing pool factory bean rather than a new one; getObject yields the pool, and
        // getResource borrows one connection that becomes this singleton client.
        return  defaultPool().getObject().getResource();
    }

    @Override
    public void run(String... args) throws Exception{
        // Sorting the names makes the startup output list beans alphabetically.
        String[] beans = appContext.getBeanDefinitionNames();
        Arrays.sort(beans);
        for (String bean : beans) {
            System.out.println(bean);
        }
    }
}
