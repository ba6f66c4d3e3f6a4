/*
 * Validates objects with a Hibernate Validator held in a static field. Failures are thrown either
 * as a ConstraintViolationException holding the violations or, through a Spring DataBinder, as a
 * CavException carrying the joined messages. springValidator installs a validator that uses the
 * given message interpolator; otherwise getValidator builds a default one on first use. Both
 * builders enable fail-fast. getBinder wraps the shared validator in a cached
 * SpringValidatorAdapter. errorInfo and validateErrorInfo turn errors into one message string,
 * which is empty when there are none.
 */
package cn.galtanex.applet.common.utils;

import cn.galtanex.applet.common.exception.CavException;

import jakarta.validation.ConstraintViolation;
import jakarta.validation.ConstraintViolationException;
import jakarta.validation.MessageInterpolator;
import jakarta.validation.Validation;
import jakarta.validation.Validator;
import jakarta.validation.ValidatorFactory;

import java.util.ArrayList;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.hibernate.validator.HibernateValidator;
import org.hibernate.validator.HibernateValidatorConfiguration;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.support.DefaultMessageSourceResolvable;
import org.springframework.util.ClassUtils;
import org.springframework.validation.BindingResult;
import org.springframework.validation.DataBinder;
import org.springframework.validation.SmartValidator;
import org.springframework.validation.beanvalidation.SpringValidatorAdapter;

public class VerifyUtil {
    private static Validator validator;
    /**
     * Built once from whichever validator is current at the first Spring validation, and not
     * rebuilt if springValidator replaces the validator afterwards.
     */
    private static SmartValidator validatorAdapter;
    private static final Logger LOG = LoggerFactory.getLogger(VerifyUtil.class);

    private VerifyUtil() {
    }

    /**
     * Call this before the first validateBySpring if the interpolator should also apply there,
     * since the cached adapter keeps the validator it was first given.
     */
    public static void springValidator(MessageInterpolator interpolator) {
        validator = Validation.byProvider(HibernateValidator.class)
                .configure()
                .messageInterpolator(interpolator)
                // 不配置这里,正常就是 false
                .failFast(true)
                .buildValidatorFactory().getValidator();
    }

    public static Validator getValidator() {
        if (validator == null) {
            try (ValidatorFactory factory = Validation.byProvider(HibernateValidator.class)
                    .configure()
                    // 不配置这里,正常就是 false
                    .failFast(true).buildValidatorFactory();) {
                validator = factory.getValidator();
            } catch (Exception e) {
                LOG.error("参数校验初始化失败！", e);
            }
        }
        return validator;
    }

    private static SmartValidator getValidatorAdapter(Validator validator) {
        if (validatorAdapter == null) {
            validatorAdapter = new SpringValidatorAdapter(validator);
        }
        return validatorAdapter;
    }

    public static <T> void validate(T t) {
        Set<ConstraintViolation<T>> sets = getValidator().validate(t);
        if (!sets.isEmpty()) {
            throw new ConstraintViolationException(sets);
        }
    }

    public static <T> void validate(T object, Class<?>... groups) {
        Set<ConstraintViolation<T>> sets = getValidator().validate(object, groups);
        if (!sets.isEmpty()) {
            throw new ConstraintViolationException(sets);
        }
    }

    public static <T> void validateBySpring(T object, Class<?>... groups) {
        DataBinder dataBinder = getBinder(object);
        // A null groups array skips validation entirely, so the binding result has no errors and
        // nothing is thrown.
        if (groups != null) {
            dataBinder.validate((Object[]) groups);
        }
        String errors = errorInfo(dataBinder.getBindingResult());
        if (StringUtils.isNotEmpty(errors)) {
            // The joined messages go in as the single argument for this message code.
            throw new CavException("BIZ000100014", new Object[]{errors});
        }
    }

    public static <T> String validateErrorInfo(Set<ConstraintViolation<T>> violations) {
        if (!violations.isEmpty()) {
            return StringUtil.join(new ArrayList<>(violations), ConstraintViolation::getMessage);
        }
        // Returns an empty string rather than null when there are no violations, the same as
        // errorInfo.
        return "";
    }

    public static String errorInfo(BindingResult result) {
        if (result.hasErrors()) {
            return StringUtil.join(result.getAllErrors(), DefaultMessageSourceResolvable::getDefaultMessage);
        }
        return "";
    }

    private static <T> DataBinder getBinder(T object) {
        // The binder's object name is the short class name, so an instance of com.example.UserForm
        // is bound as "UserForm".
        DataBinder dataBinder = new DataBinder(object, ClassUtils.getShortName(object.getClass()));
        dataBinder.setValidator(getValidatorAdapter(getValidator()));
        return dataBinder;
    }
}
