/* Stand-in for an AndroidX piece: a lifecycle observer, one callback a lifecycle event. */
package unnamed;

public interface dd {
  void a(cq owner);

  void b(cq owner);

  void c(cq owner);

  void d(cq owner);

  void e(cq owner);

  void f(cq owner);
}
