/* Stand-in for an AndroidX piece: a lifecycle owner. */
package unnamed;

public interface cq {}
