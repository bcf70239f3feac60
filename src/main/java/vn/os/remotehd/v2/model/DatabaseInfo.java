/*
 * Plain holder for a database record id with its index and schema version numbers, exposed through
 * getters and setters with no checks.
 */
package vn.os.remotehd.v2.model;

public class DatabaseInfo {
  private  int id;
  private int indexes_version;
  private int schema_version;

  public int getId() {
    return id;
  }

  public void setId(int id) {
    this.id = id;
  }

  public int getSchema_version() {
    return schema_version;
  }

  public void setSchema_version(int schema_version) {
    this.schema_version = schema_version;
  }

  public int getIndexes_version() {
    return indexes_version;
  }

  public void setIndexes_version(int indexes_version) {
    this.indexes_version = indexes_version;
  }
}
