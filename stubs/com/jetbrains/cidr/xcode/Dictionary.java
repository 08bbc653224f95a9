// Stand-in for the Xcode model library's Dictionary (not the real library): a key-ordered map of
// plist values with typed lookups.
package com.jetbrains.cidr.xcode;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class Dictionary extends LinkedHashMap<String, Object> {
  public String getString(String key) {
    return getAttribute(key, String.class);
  }

  public Dictionary getDictionary(String key, Dictionary defaultValue) {
    Dictionary value = getAttribute(key, Dictionary.class);
    return value != null ? value : defaultValue;
  }

  /** The value under the key when it is of the given class, else null. */
  public <T> T getAttribute(String key, Class<T> cls) {
    Object value = get(key);
    return cls.isInstance(value) ? cls.cast(value) : null;
  }

  /** The elements of the given class of the list under the key; the default when no list is there. */
  public <T> List<T> getAttributeList(String key, Class<T> cls, List<T> defaultValue) {
    if (!(get(key) instanceof List<?> list)) return defaultValue;
    List<T> result = new ArrayList<>();
    for (Object element : list) {
      if (cls.isInstance(element)) result.add(cls.cast(element));
    }
    return result;
  }
}
