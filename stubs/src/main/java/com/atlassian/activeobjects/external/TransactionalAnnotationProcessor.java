// Stand-in for Active Objects' com.atlassian.activeobjects.external.TransactionalAnnotationProcessor: wraps beans whose interfaces carry @Transactional so each call runs in one transaction.
package com.atlassian.activeobjects.external;

import com.atlassian.activeobjects.tx.Transactional;
import org.springframework.beans.factory.config.BeanPostProcessor;
import org.springframework.util.ClassUtils;
import standin.AoActiveObjects;
import standin.Services;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.util.Arrays;

public class TransactionalAnnotationProcessor implements BeanPostProcessor {
    /** The plug-in hands in its ActiveObjects import; the transactions run on the host's store that it reaches. */
    public TransactionalAnnotationProcessor(ActiveObjects ao) {
    }

    @Override
    public Object postProcessAfterInitialization(Object bean, String beanName) {
        Class<?>[] interfaces = ClassUtils.getAllInterfacesForClass(bean.getClass());
        if (Arrays.stream(interfaces).noneMatch(i -> i.isAnnotationPresent(Transactional.class))) {
            return bean;
        }
        return Proxy.newProxyInstance(bean.getClass().getClassLoader(), interfaces, (proxy, method, args) -> {
            try {
                return ((AoActiveObjects) Services.get(ActiveObjects.class)).inTransaction(() -> method.invoke(bean, args));
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
        });
    }
}
