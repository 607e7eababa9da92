package app.melriren.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;

import app.tauri.PermissionState;
import app.tauri.plugin.Invoke;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class NetworkTest {
  static final String LOCAL_NETWORK = "android.permission.ACCESS_LOCAL_NETWORK";
  final HostExample host = new HostExample();

  String run(String command, String json) throws Exception {
    return HostExample.await(host.command(command, json));
  }

  boolean held() {
    return host.plugin.multicastLock != null && host.plugin.multicastLock.isHeld();
  }

  @Test
  public void ownersHoldTheLockUntilTheLastIsReleased() throws Exception {
    assertEquals("resolve {}", run("prepareNetwork", "{}"));
    assertEquals("resolve {}", run("prepareNetwork", "{\"owner\":\"direct\"}"));
    assertEquals(List.of("session", "direct"), List.copyOf(host.plugin.owners));
    run("releaseNetwork", "{\"owner\":\"direct\"}");
    assertEquals("resolve {}", run("releaseNetwork", "{\"owner\":\"direct\"}"));
    assertTrue(held());
    run("releaseNetwork", "{\"owner\":\"session\"}");
    assertFalse(held());
  }

  @Test
  public void otherOwnersAreRefusedWithoutTakingTheLock() throws Exception {
    assertEquals("reject Ricerca Wi-Fi non disponibile: Failed requirement.", run("prepareNetwork", "{\"owner\":\"web\"}"));
    assertNull(host.plugin.multicastLock);
    assertTrue(host.plugin.owners.isEmpty());
  }

  @Test
  public void pauseDropsDirectAndResumeRetakesForTheOwnersLeft() throws Exception {
    run("prepareNetwork", "{\"owner\":\"session\"}");
    run("prepareNetwork", "{\"owner\":\"direct\"}");
    host.controller.pause();
    assertFalse(held());
    assertEquals(List.of("session"), List.copyOf(host.plugin.owners));
    host.controller.resume();
    assertTrue(held());
    run("releaseNetwork", "{}");
    host.controller.pause().resume();
    assertFalse(held());
  }

  @Test
  public void destroyFreesDiscoveryAndStopsBothExecutors() throws Exception {
    run("prepareNetwork", "{}");
    host.controller.destroy();
    assertFalse(held());
    assertTrue(host.plugin.executor.isShutdown() && host.plugin.shareExecutor.isShutdown());
  }

  Invoke askForLocalNetwork(int result) {
    Invoke invoke = new Invoke("{\"owner\":\"direct\"}");
    host.plugin.requestPermissionForAliases(new String[]{"localNetwork"}, invoke, "networkPermissionResult");
    ShadowActivity.PermissionsRequest request = shadowOf(host.activity).getLastRequestedPermission();
    assertArrayEquals(new String[]{LOCAL_NETWORK}, request.requestedPermissions);
    host.activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{result});
    return invoke;
  }

  @Test
  public void localNetworkPermissionGatesDiscovery() throws Exception {
    host.launched();
    assertEquals(PermissionState.DENIED, host.plugin.getPermissionStates().get("localNetwork"));
    assertEquals("reject Consenti l’accesso alla rete locale nelle impostazioni Android di Sendami, poi riprova Connect.",
        HostExample.await(askForLocalNetwork(PackageManager.PERMISSION_DENIED)));
    assertFalse(held());
    shadowOf(host.context).grantPermissions(LOCAL_NETWORK);
    assertEquals(PermissionState.GRANTED, host.plugin.getPermissionStates().get("localNetwork"));
    assertEquals("resolve {}", HostExample.await(askForLocalNetwork(PackageManager.PERMISSION_GRANTED)));
    assertTrue(held());
  }
}
