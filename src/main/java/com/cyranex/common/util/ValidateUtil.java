/*
 * Checks objects against their Bean Validation constraints with two Hibernate Validator instances
 * built once at class load. One stops at the first violation and yields a single message, and the
 * other collects every violation into an array. Both build each message as the property path, a
 * space and the constraint message. Both return null when nothing fails.
 */
package com.cyranex.common.util;

import java.util.Iterator;
import java.util.Set;

import javax.validation.ConstraintViolation;
import javax.validation.Validation;
import javax.validation.Validator;

import org.hibernate.validator.HibernateValidator;

/**
 * 校验工具类
 *
 */
public class ValidateUtil {

    /**
     * failFast(true) makes validation stop at the first violated constraint.
     */
    public static final Validator VALIDATOR_FAIL_FAST = Validation.byProvider(HibernateValidator.class).configure()
            .failFast(true).buildValidatorFactory().getValidator();

    /**
     * failFast(false) evaluates every constraint, so each violation reaches the result set.
     */
    public static final Validator VALIDATOR_FAIL_OVER = Validation.byProvider(HibernateValidator.class).configure()
            .failFast(false).buildValidatorFactory().getValidator();

    /**
     * 使用validation-api进行校验,返回第1个错误信息
     * 
     * @param object
     * @param <T>
     * @return
     */
    public static <T> String validateFailFast(T object) {
        Set<ConstraintViolation<T>> constraintViolations = VALIDATOR_FAIL_FAST.validate(object);
        if (null != constraintViolations && constraintViolations.size() > 0) {
            ConstraintViolation<T> constraintViolation = constraintViolations.iterator().next();
            StringBuilder errorMessage = new StringBuilder("property ：");
            errorMessage.append(constraintViolation.getPropertyPath().toString());
            errorMessage.append(" ");
            errorMessage.append(constraintViolation.getMessage());
            return errorMessage.toString();
        }
        return null;
    }

    /**
     * 使用validation-api进行校验,返回所有错误信息
     * 
     * @param object
     * @param <T>
     * @return
     */
    public static <T> String[] validateFailOver(T object) {
        Set<ConstraintViolation<T>> constraintViolations = VALIDATOR_FAIL_OVER.validate(object);
        // An object with no violations yields null rather than an empty array, so callers must
        // check for null.
        if (null == constraintViolations || constraintViolations.size() == 0) {
            return null;
        }
        // The array is sized to the set, and its order follows the set's iteration order, which
        // carries no defined ordering.
        String[] strArray = new String[constraintViolations.size()];
        int count = 0;
        Iterator<ConstraintViolation<T>> iterator = constraintViolations.iterator();
        while (iterator.hasNext()) {
            ConstraintViolation<T> constraintViolation = iterator.next();
            StringBuilder errorMessage = new StringBuilder();
            errorMessage.append("property ：");
            errorMessage.append(constraintViolation.getPropertyPath().toString());
            errorMessage.append(" ");
            errorMessage.append(constraintViolation.getMessage());
            strArray[count] = errorMessage.toString();
            count++;
        }
        return strArray;
    }

}
