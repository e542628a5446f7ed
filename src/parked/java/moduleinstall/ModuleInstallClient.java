/*
 * Entry point for installing optional modules and checking whether they are available. Each method
 * turns its input into an ApiFeatureRequest. When there is nothing to ask, it returns an already
 * completed task. Otherwise it wraps a remote call in a TaskApiCall and hands that call to
 * Oooo00o. The static API ties this client to ModuleInstallClientBuilder, which creates the
 * ModuleInstallClientImpl those calls run against.
 */
package moduleinstall;

import android.content.Context;

import api.client.Preconditions;
import app.rpc.ModuleInstallFeatures;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApi;
import com.google.android.gms.common.api.OptionalModuleApi;
import com.google.android.gms.common.api.internal.TaskApiCall;
import com.google.android.gms.common.moduleinstall.ModuleAvailabilityResponse;
import com.google.android.gms.common.moduleinstall.ModuleInstallResponse;
import com.google.android.gms.common.moduleinstall.internal.ApiFeatureRequest;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Arrays;

import moduleapi.InstallRequest;
import moduleapi.ModuleInstaller;

public final class ModuleInstallClient extends GoogleApi implements ModuleInstaller {
    
    public final static Api.ClientKey CLIENT_KEY;
    public final static Api.AbstractClientBuilder CLIENT_BUILDER;
    public final static Api API;
    
    /**
     * Validates before building. A null array, an empty array or any null element throws with the
     * given message, so calling areModulesAvailable with no arguments fails rather than returning
     * a result.
     */
    public static final ApiFeatureRequest buildFeatureRequest(boolean queryOnly, OptionalModuleApi... apis) {
        Preconditions.requireNonNullWithObject(apis, "Requested APIs must not be null.");
        int length = apis.length;
        Preconditions.checkArgumentWithObject(length > 0, "Please provide at least one OptionalModuleApi.");
        for(int i = 0; i < length; ++i) {
            Preconditions.requireNonNullWithObject(apis[i], "Requested API must not be null.");
        }
        
        return ApiFeatureRequest.o000OO(Arrays.asList(apis), queryOnly);
    }
    
    public ModuleInstallClient(Context context) {
        super(context, ModuleInstallClient.API, Api.ApiOptions.NO_OPTIONS, GoogleApi.Settings.DEFAULT_SETTINGS);
    }
    
    @Override
    public final Task installModules(InstallRequest moduleRequest) {
      ApiFeatureRequest apiFeatureRequest = ApiFeatureRequest.o0000O0(moduleRequest);
      moduleRequest.getListener();
      moduleRequest.getListenerExecutor();
      // An empty feature list means there is nothing to install, so a completed task with
      // ModuleInstallResponse(0) is returned without contacting the service.
      if (apiFeatureRequest.o0000O0O().isEmpty()) {
        return Tasks.forResult(new ModuleInstallResponse(0));
      }
      TaskApiCall.Builder RemoteCall = TaskApiCall.builder();
      RemoteCall.setFeatures(ModuleInstallFeatures.MODULE_INSTALL_FEATURE);
      // Install sets automatic resolution of missing features to true, while areModulesAvailable
      // sets it to false.
      RemoteCall.setAutoResolveMissingFeatures(true);
      RemoteCall.setMethodKey(27304);
      RemoteCall.run(new InstallRemoteCall(this, apiFeatureRequest));
      return Oooo00o(RemoteCall.build());
    }
    
    @Override
    public final Task areModulesAvailable(OptionalModuleApi... apis) {
      ApiFeatureRequest moduleInstallRequest = buildFeatureRequest(false, apis);
      if (moduleInstallRequest.o0000O0O().isEmpty()) {
          // When nothing is requested, the result counts as available, and the task completes at
          // once with true.
          return Tasks.forResult(new ModuleAvailabilityResponse(true, 0));
      }
      TaskApiCall.Builder eventTasks = TaskApiCall.builder();
      eventTasks.setFeatures(ModuleInstallFeatures.MODULE_INSTALL_FEATURE);
      eventTasks.setMethodKey(27301);
      eventTasks.setAutoResolveMissingFeatures(false);
      eventTasks.run(new AvailabilityRemoteCall(this, moduleInstallRequest));
      return Oooo00o(eventTasks.build());
    }
    
    static {
        // API is built from both the key and the builder, so both must be assigned before it in
        // this block.
        CLIENT_KEY = new Api.ClientKey();
        CLIENT_BUILDER = new ModuleInstallClientBuilder();
        API = new Api("ModuleInstall.API", CLIENT_BUILDER, CLIENT_KEY);
    }
}
