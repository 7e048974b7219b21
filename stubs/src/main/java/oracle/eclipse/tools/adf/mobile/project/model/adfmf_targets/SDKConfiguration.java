// Stand-in for the IDE tooling's deployment target model, which cannot be had: an SDK's settings.
package oracle.eclipse.tools.adf.mobile.project.model.adfmf_targets;

public class SDKConfiguration {
}
