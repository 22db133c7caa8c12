/*
 * An empty marker interface with no methods and no behavior.
 */
package app.filelist.db;

public interface Selectable {
}
