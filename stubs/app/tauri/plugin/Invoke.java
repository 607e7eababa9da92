/*
 * Stand-in for Tauri's Android library: one call of a plugin command. parseArgs parses the JSON
 * arguments into an @InvokeArg class, reject rejects the call, resolve resolves it; the answer is what the Rust side
 * hands back to the page.
 */
package app.tauri.plugin;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.concurrent.CompletableFuture;

public class Invoke {
  private static final ObjectMapper MAPPER =
      new ObjectMapper().disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);

  private final String arguments;
  /** "resolve {json}" or "reject message", once the command answers. */
  public final CompletableFuture<String> answer = new CompletableFuture<>();

  public Invoke(String arguments) {
    this.arguments = arguments;
  }

  public <T> T parseArgs(Class<T> type) {
    try {
      return MAPPER.readValue(arguments, type);
    } catch (IOException e) {
      throw new IllegalArgumentException(e.getMessage(), e);
    }
  }

  public void reject(String message) {
    answer.complete("reject " + message);
  }

  public void resolve(JSObject data) {
    answer.complete("resolve " + data);
  }
}
