/*
 * Wraps a single Module resource with no paging fields of its own, registered under the name
 * "moduleList". getResourceClass returns a ResourceClass whose factory builds an empty instance,
 * and whose "module" nested attribute reads and writes mModule.
 */
package cn.telvebex.gamecommunity.response;

import cn.telvebex.gamecommunity.attribute.NestedAttribute;
import cn.telvebex.gamecommunity.resource.Module;
import cn.telvebex.gamecommunity.resource.Resource;
import cn.telvebex.gamecommunity.resource.ResourceClass;

public class ModuleResponse extends Response {

    Module mModule;

    public static ResourceClass getResourceClass() {
        ResourceClass rc = new ResourceClass(ModuleResponse.class, "moduleList") {
            public Resource factory() {
                return new ModuleResponse();
            }
        };
        rc.getAttributes().put("module", new NestedAttribute(Module.class) {
            public Resource get(Resource resource) {
                return ((ModuleResponse) resource).mModule;
            }

            // Casting to Module means a nested value of another resource class throws
            // ClassCastException instead of being stored.
            public void set(Resource resource, Resource value) {
                ((ModuleResponse) resource).mModule = (Module) value;
            }
        });
        return rc;
    }

    public Module getModule() {
        return mModule;
    }

    public void setModule(Module module) {
        mModule = module;
    }

}
