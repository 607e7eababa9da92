/* Stand-in for Tauri's Android library: the state of a plugin permission. */
package app.tauri;

public enum PermissionState {
  GRANTED,
  DENIED
}
