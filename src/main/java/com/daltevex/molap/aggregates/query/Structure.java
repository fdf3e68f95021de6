/*
 * Holds a path of Boolean flags and derives new paths from it by appending flags, dropping the
 * last flag or replacing it. Every derived path is a new instance built through intern, which
 * constructs a fresh object on each call. Equality and hashing are element-wise, so separately
 * built structures with the same flags are interchangeable as map keys. startsWith tests for a
 * strict prefix.
 */
package com.daltevex.molap.aggregates.query;

import com.daltevex.molap.aggregates.cube.FlyweightSet;

import java.util.Arrays;

public class Structure {

  private static final FlyweightSet<Structure> flyweights = null;

  private static Structure intern(Boolean... path) {
    return new Structure(path);
  }

  /**
   * Copies the path and puts last at the end; for example, [true] with false gives [true, false].
   */
  private static Structure append(Boolean last, Boolean... path) {
    final Boolean[] newPath = new Boolean[path.length + 1];
    System.arraycopy(path, 0, newPath, 0, path.length);
    newPath[newPath.length - 1] = last;
    return intern(newPath);
  }

  /**
   * Needs a non-empty path; drillUp checks this before calling.
   */
  private static Structure dropLast(Boolean... path) {
    final Boolean[] newPath = new Boolean[path.length - 1];
    System.arraycopy(path, 0, newPath, 0, newPath.length);
    return intern(newPath);
  }

  /**
   * The path
   */
  private final Boolean[] path;

  protected Structure(Boolean... path) {
    super();
    // The array is stored as given, not copied, and getPath returns it, so writes to it change
    // this structure's equality and hash.
    this.path = path;
  }

  public static Structure createRoot() {
    return intern();
  }

  public static Structure create(Boolean... path) {
    return intern(path);
  }

  public Structure drillUp() {
    if (path.length > 0) {
      return dropLast(path);
    }
    else {
      // The root has no parent, so drilling up from it gives null.
      return null;
    }
  }

  public Structure drillDown(Boolean... newSection) {
    final Boolean[] newPath = new Boolean[path.length + newSection.length];
    System.arraycopy(path, 0, newPath, 0, path.length);
    System.arraycopy(newSection, 0, newPath, path.length, newSection.length);
    return Structure.create(newPath);
  }

  public Structure drillDown(Boolean newSection) {
    return Structure.append(newSection, path);
  }

  public Boolean getLast() {
    return path[path.length - 1];
  }

  /**
   * Needs a non-empty path, since drillUp on the root returns null; for example, [true, false]
   * with true becomes [true, true].
   */
  public Structure changeLast(Boolean newLast) {
    return drillUp().drillDown(newLast);
  }

  public Boolean[] getPath() {
    return path;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (!(o instanceof Structure)) return false;

    final Structure structure = (Structure) o;

    return Arrays.equals(path, structure.path);

  }

  @Override
  public int hashCode() {
    return Arrays.hashCode(path);
  }

  @Override
  public String toString() {
    return "Structure{" +
        "path=" + Arrays.toString(path) +
        '}';
  }

  /**
   * True only for the same instance or a strictly shorter prefix: [true, false] starts with
   * [true], but not with a separate, equal [true, false]. A null flag matches only null.
   */
  public boolean startsWith(Structure otherPath) {
    if (this == otherPath) {
      return true;
    }

    if (otherPath == null) {
      return false;
    }

    final int length = path.length;
    if (otherPath.path.length >= length) {
      return false;
    }

    for (int i = 0; i < otherPath.path.length; i++) {
      final Object a = path[i];
      final Object b = otherPath.path[i];

      if (a == null) {
        if (b != null) {
          return false;
        }
      }
      else {
        if (!a.equals(b)) {
          return false;
        }
      }
    }

    return true;
  }

}
