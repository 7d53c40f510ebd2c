package insets;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a ViewGroup class whose children keep the keyboard's bottom inset: WindowInsetsHelper does
 * not consume the keyboard area for it.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface NoKeyboardInset {
}
