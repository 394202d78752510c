// Stand-in for Fabric Loader: a java agent that boots Mixin with the mod's configs and transforms every loaded class.
package net.fabricmc.loader.impl;

import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.lang.reflect.Method;
import java.security.ProtectionDomain;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import com.google.gson.JsonObject;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.Type;
import org.objectweb.asm.tree.AnnotationNode;
import org.objectweb.asm.tree.ClassNode;
import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;
import org.spongepowered.asm.service.MixinService;

public final class MixinAgent implements ClassFileTransformer {
    private static final String[] SKIPPED = {"java/", "javax/", "jdk/", "sun/", "com/sun/", "org/spongepowered/",
            "org/objectweb/", "com/google/", "org/slf4j/", "net/fabricmc/loader/"};
    private static final AtomicInteger ERRORS = new AtomicInteger();
    private static final List<String> CONFIGS = new ArrayList<>();
    /** Class name -> names of the mixins merged into it (from the @MixinMerged marks Mixin leaves). */
    private static final Map<String, Set<String>> APPLIED = new ConcurrentHashMap<>();
    private static IMixinTransformer transformer;

    public static void premain(String args, Instrumentation instrumentation) throws Exception {
        // Every mixins entry is added whatever its environment field says, whereas Fabric Loader
        // skips configs whose environment does not match the running side.
        CONFIGS.addAll(FabricLoaderImpl.names(FabricLoaderImpl.readJson("fabric.mod.json"), "mixins", "config"));
        MixinBootstrap.init();
        // One JVM holds the integrated server and the client: the client side applies both sides' mixins.
        MixinEnvironment.getDefaultEnvironment().setSide(MixinEnvironment.Side.CLIENT);
        for (String config : CONFIGS) Mixins.addConfiguration(config);
        Method gotoPhase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
        gotoPhase.setAccessible(true);
        gotoPhase.invoke(null, MixinEnvironment.Phase.INIT);
        gotoPhase.invoke(null, MixinEnvironment.Phase.DEFAULT);
        transformer = ((AgentMixinService) MixinService.getService()).createTransformer();
        instrumentation.addTransformer(new MixinAgent());
    }

    @Override
    public byte[] transform(ClassLoader loader, String internalName, Class<?> redefined, ProtectionDomain domain, byte[] bytes) {
        if (loader == null || internalName == null) return null;
        for (String prefix : SKIPPED) if (internalName.startsWith(prefix)) return null;
        String name = internalName.replace('/', '.');
        try {
            byte[] out = transformer.transformClassBytes(name, name, bytes);
            if (out == null || out == bytes) return null;
            Set<String> merged = new HashSet<>();
            ClassNode node = node(out);
            node.methods.forEach(m -> addMerged(merged, m.visibleAnnotations));
            node.fields.forEach(f -> addMerged(merged, f.visibleAnnotations));
            APPLIED.put(name, merged);
            return out;
        } catch (Throwable t) {
            // The JVM would swallow this and load the class unchanged.
            ERRORS.incrementAndGet();
            System.err.println("[mixin] transforming " + name + " failed: " + t);
            t.printStackTrace();
            return null;
        }
    }

    /** Loads every mixin's targets; throws when a transform failed or a listed mixin is missing from a target. */
    public static void checkApplied() {
        List<String> problems = new ArrayList<>();
        ClassLoader loader = MixinAgent.class.getClassLoader();
        for (String config : CONFIGS) {
            JsonObject json = FabricLoaderImpl.readJson(config);
            for (String side : new String[] {"mixins", "client", "server"}) {
                for (String simpleName : FabricLoaderImpl.names(json, side, null)) {
                    String mixin = json.get("package").getAsString() + "." + simpleName;
                    try {
                        for (String target : targets(AgentMixinService.readClass(loader, mixin))) {
                            Class.forName(target, false, loader);
                            if (!APPLIED.getOrDefault(target, Set.of()).contains(mixin)) {
                                problems.add(mixin + " not applied to " + target);
                            }
                        }
                    } catch (Exception e) {
                        problems.add(mixin + ": " + e);
                    }
                }
            }
        }
        if (transformer == null) problems.add("the loader agent is not attached (-javaagent)");
        if (ERRORS.get() > 0) problems.add(0, ERRORS.get() + " class transform(s) failed");
        if (!problems.isEmpty()) throw new IllegalStateException("Mixins not applied: " + String.join("; ", problems));
    }

    /** Target class names from the mixin's @Mixin annotation (value and targets). */
    private static List<String> targets(byte[] mixinClass) {
        List<String> targets = new ArrayList<>();
        List<AnnotationNode> annotations = node(mixinClass).invisibleAnnotations;
        for (AnnotationNode a : annotations != null ? annotations : List.<AnnotationNode>of()) {
            if (!a.desc.equals("Lorg/spongepowered/asm/mixin/Mixin;") || a.values == null) continue;
            for (int i = 0; i < a.values.size(); i += 2) {
                if (!a.values.get(i).equals("value") && !a.values.get(i).equals("targets")) continue;
                for (Object value : (List<?>) a.values.get(i + 1)) {
                    targets.add(value instanceof Type type ? type.getClassName() : ((String) value).replace('/', '.'));
                }
            }
        }
        return targets;
    }

    private static void addMerged(Set<String> merged, List<AnnotationNode> annotations) {
        if (annotations == null) return;
        for (AnnotationNode a : annotations) {
            if (a.desc.equals("Lorg/spongepowered/asm/mixin/transformer/meta/MixinMerged;")) {
                merged.add((String) a.values.get(a.values.indexOf("mixin") + 1));
            }
        }
    }

    private static ClassNode node(byte[] bytes) {
        ClassNode node = new ClassNode();
        new ClassReader(bytes).accept(node, ClassReader.SKIP_CODE);
        return node;
    }
}
