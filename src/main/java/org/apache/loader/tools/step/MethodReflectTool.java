package org.apache.loader.tools.step;

import java.lang.reflect.Method;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.sqoop.common.SqoopException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Sets a step attribute's property from a steps.json key, through the static attrsMap of the
 * target's class, which names the property for each key (e.g. "type" sets dataType).
 */
public class MethodReflectTool {
  private static final Logger LOG = LoggerFactory.getLogger(MethodReflectTool.class);

  /**
   * A key that attrsMap does not name is skipped.
   */
  public static void saveValue(String key, String value, Object target) {
    try {
      Map<?, ?> attrsMap = (Map<?, ?>) target.getClass().getField("attrsMap").get(null);
      Object property = attrsMap.get(key);
      if (property == null) {
        LOG.debug("Key[{}] has no property on {}", key, target.getClass().getSimpleName());
        return;
      }
      Method setter = target.getClass().getMethod("set" + StringUtils.capitalize((String) property), String.class);
      setter.invoke(target, value);
    } catch (ReflectiveOperationException e) {
      throw new SqoopException(StepError.INVALID_STEP_PARAMETER, key + " on " + target.getClass().getSimpleName(), e);
    }
  }
}
