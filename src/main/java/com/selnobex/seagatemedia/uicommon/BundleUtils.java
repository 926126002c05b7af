package com.selnobex.seagatemedia.uicommon;

import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;

import com.selnobex.seagatemedia.uicommon.model.meta.annotation.RuntimeMarker;

import java.io.Serializable;
import java.lang.reflect.Field;

/**
 * Class which provides utilities to serialize and de-serialize objects using a bundle's putParcelable and the getParcelable methods.
 * This is a workaround so that one does not need to persist/restore the instance for every field.
 */
public class BundleUtils {

    /**
     * Puts the annotated variables of the class of {@code obj} into the {@code bundle}
     *
     * @param obj    The object which is implementing the annotation {@link RuntimeMarker} on its field
     * @param bundle The bundle which is to be populated. <code>This bundle should not be shared across configuration changes.</code>
     * @return {@code true} if bundle is successfully updated with the annotated fields, {@code false} otherwise
     */
    public static boolean putAnnotatedFields(Object obj, Bundle bundle) {
        // With a null sentinel, only fields declared on obj's runtime class are saved, not
        // inherited ones.
        return putAnnotatedFields(obj, bundle, null);
    }

    /**
     * Puts the fields which are of interest to the view upto the sentinelClass specified. The sentinelClass should be
     * in the parent hierarchy.
     *
     * @param obj           The object which is implementing the annotation {@link RuntimeMarker} on its field
     * @param bundle        The bundle which is to be populated. <code>This bundle should not be shared across configuration changes.</code>
     * @param sentinelClass The class till which the bundle has to be persisted, starting from {@code obj}. A {@code null} value
     *                      means only the class of {@code obj} is looked at.
     * @return {@code true} if bundle is successfully updated with the annotated fields, {@code false} otherwise
     */
    public static boolean putAnnotatedFields(Object obj, Bundle bundle, Class sentinelClass) {
        if (obj == null || bundle == null) {
            return false;
        }

        // clazz starts null so the first pass reads obj.getClass(). Each later pass climbs one
        // superclass.
        Class clazz = null;
        final boolean hasSentinelClass = (sentinelClass != null);

        // Runs at least once and stops after the sentinel class itself, so the sentinel's own
        // fields are included. The sentinel must be obj's class or an ancestor. Otherwise the
        // climb passes Object, clazz becomes null and getDeclaredFields throws.
        do {
            if (clazz != null) {
                clazz = clazz.getSuperclass();
            } else {
                clazz = obj.getClass();
            }

            final Field[] fields = clazz.getDeclaredFields();
            // Bundle keys are plain field names, so same-named marked fields in different classes
            // of the chain share one key. The ancestor's value is written last and wins.
            for (Field field : fields) {
                if (field.isAnnotationPresent(RuntimeMarker.class)) {
                    // The accessible flag is put back afterwards, so the Field ends as it started.
                    final boolean isAccessibleBeforeTouchingIt = field.isAccessible();
                    if (!isAccessibleBeforeTouchingIt) {
                        field.setAccessible(true);
                    }
                    try {

                        Object value = field.get(obj);
                        // Parcelable is tested first, so a value that is both is stored as a
                        // parcelable. Null values and other types are skipped and leave no key.
                        // Boxed primitives are Serializable, so primitive fields are saved too.
                        if (value instanceof Parcelable) {
                            bundle.putParcelable(field.getName(), (Parcelable) field.get(obj));
                        } else if (value instanceof Serializable) {
                            bundle.putSerializable(field.getName(), (Serializable) field.get(obj));
                        }
                    } catch (IllegalArgumentException e) {
                        //ignore
                    } catch (IllegalAccessException e) {
                        //ignore
                    }
                    if (!isAccessibleBeforeTouchingIt) {
                        field.setAccessible(false);
                    }
                }
            }

        } while (hasSentinelClass && (clazz != sentinelClass));
        // Returns true even when some fields were skipped or could not be read.
        return true;
    }

    /**
     * Restores the annotated variables of the class of {@code obj} from the {@code bundle}
     *
     * @param obj    The object which is implementing the annotation {@link RuntimeMarker} on its field
     * @param bundle The bundle which is to be populated. <code>This bundle should not be shared across configuration changes.</code>
     * @return {@code true} if annotated fields restored successfully, {@code false} otherwise
     */
    public static boolean restoreAnnotatedFields(Object obj, Bundle bundle) {
        return restoreAnnotatedFields(obj, bundle, null);
    }

    /**
     * Reads the value stored under {@code key}, trying the serializable form first and then the parcelable one.
     */
    public static Object getBundleValue(String key, Bundle bundle) {
        // A null or empty key returns null without touching the bundle.
        if (TextUtils.isEmpty(key) || bundle == null) {
            return null;
        }
        Object ret = null;
        try {
            // The serializable form is tried first. A missing value or a failed read falls back to
            // getParcelable, and a value stored as neither yields null.
            ret = bundle.getSerializable(key);
        } catch (Exception e) {
            //ignore
        }

        if (ret == null) {
            try {
                ret = bundle.getParcelable(key);
            } catch (Exception e) {
                //ignore
            }
        }
        return ret;
    }

    /**
     * Restores the fields which are of interest to the view upto the sentinelClass specified. The sentinelClass should be
     * in the parent hierarchy.
     *
     * @param obj           The object which is implementing the annotation {@link RuntimeMarker} on its field
     * @param bundle        The bundle which holds the persisted values
     * @param sentinelClass The class till which the bundle has be restored, starting from {@code obj}. A {@code null} value
     *                      means only the class of {@code obj} is looked at.
     * @return {@code true} if the restoring was successful, {@code false} otherwise
     */
    public static boolean restoreAnnotatedFields(Object obj, Bundle bundle, Class sentinelClass) {
        if (obj == null || bundle == null) {
            // Ignore
            return false;
        }

        // Walks the same class chain as putAnnotatedFields, so pass the same sentinel used when
        // saving.
        Class clazz = null;
        final boolean hasSentinelClass = (sentinelClass != null);


        boolean containsKey = false;
        Object value = null;
        do {
            if (clazz != null) {
                clazz = clazz.getSuperclass();
            } else {
                clazz = obj.getClass();
            }

            final Field[] fields = clazz.getDeclaredFields();
            for (Field field : fields) {
                if (field.isAnnotationPresent(RuntimeMarker.class)) {
                    final boolean isAccessibleBeforeTouchingIt = field.isAccessible();
                    if (!isAccessibleBeforeTouchingIt) {
                        field.setAccessible(true);
                    }
                    try {
                        // A marked field with no key, or whose stored value is neither Parcelable
                        // nor Serializable, is set to null. For a primitive field that set fails
                        // and the field keeps its value.
                        containsKey = bundle.containsKey(field.getName());
                        value = null;
                        if (containsKey) {
                            value = bundle.get(field.getName());
                            if (!(value instanceof Parcelable) && !(value instanceof Serializable)) {
                                value = null;
                            }
                        }
                        // Any failure here, such as a type mismatch, is swallowed and the loop
                        // moves on to the next field.
                        field.set(obj, value);
                    } catch (Exception e) {
                        //ignore
                    }
                    if (!isAccessibleBeforeTouchingIt) {
                        field.setAccessible(false);
                    }

                }
            }
        } while (hasSentinelClass && (clazz != sentinelClass));
        // Returns true even when individual fields could not be restored.
        return true;
    }


}
