// Stand-in for Active Objects' com.atlassian.activeobjects.external.TransactionalAnnotationProcessor: wraps beans whose interfaces carry @Transactional so each call runs in one transaction.
package com.atlassian.activeobjects.external;

import com.atlassian.activeobjects.tx.Transactional;
import org.springframework.beans.factory.config.BeanPostProcessor;
import org.springframework.util.ClassUtils;
import standin.AoActiveObjects;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.util.Arrays;

public class TransactionalAnnotationProcessor implements BeanPostProcessor {
    private final ActiveObjects ao;

    public TransactionalAnnotationProcessor(ActiveObjects ao) {
        this.ao = ao;
    }

    @Override
    public Object postProcessAfterInitialization(Object bean, String beanName) {
        Class<?>[] interfaces = ClassUtils.getAllInterfacesForClass(bean.getClass());
        if (!(ao instanceof AoActiveObjects) || Arrays.stream(interfaces).noneMatch(i -> i.isAnnotationPresent(Transactional.class))) {
            return bean;
        }
        return Proxy.newProxyInstance(bean.getClass().getClassLoader(), interfaces, (proxy, method, args) -> {
            try {
                return ((AoActiveObjects) ao).inTransaction(() -> method.invoke(bean, args));
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
        });
    }
}
