// Build tool: makes the published kotlin-android-extensions plugin (built for kotlin-compiler-embeddable) load in
// the plain kotlin-compiler that kotlin-maven-plugin runs, and turns its "no longer supported" error into a warning.
// Run: java -cp kotlin-compiler.jar PatchKae.java <in.jar> <out.jar>
import org.jetbrains.org.objectweb.asm.*;
import org.jetbrains.org.objectweb.asm.commons.*;
import java.io.*;
import java.util.zip.*;

/**
 * Rewrites every class entry and copies all other entries byte for byte, keeping their order and
 * names.
 */
public class PatchKae {
    public static void main(String[] args) throws IOException {
        Remapper remapper = new Remapper() {
            @Override public String map(String name) {
                // Strips the relocation prefix from IntelliJ names only, so
                // "org/jetbrains/kotlin/com/intellij/psi/PsiElement" becomes
                // "com/intellij/psi/PsiElement"; all other names pass through unchanged.
                return name.startsWith("org/jetbrains/kotlin/com/intellij/") ? name.substring("org/jetbrains/kotlin/".length()) : name;
            }
        };
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(args[0]));
             ZipOutputStream out = new ZipOutputStream(new FileOutputStream(args[1]))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                byte[] data = in.readAllBytes();
                if (e.getName().endsWith(".class")) {
                    // Flag 0 computes nothing. Frames and max sizes come over from the input
                    // unchanged, which holds because only names change, and a renamed field of the
                    // same descriptor changes no stack shape.
                    ClassWriter w = new ClassWriter(0);
                    new ClassReader(data).accept(new ClassRemapper(new ClassVisitor(Opcodes.ASM9, w) {
                        @Override public MethodVisitor visitMethod(int a, String n, String d, String s, String[] x) {
                            MethodVisitor mv = super.visitMethod(a, n, d, s, x);
                            // Only methods named reportRemovedError are filtered. The
                            // ClassRemapper is outermost, so owners seen here are already
                            // remapped.
                            if (!n.equals("reportRemovedError")) return mv;
                            return new MethodVisitor(Opcodes.ASM9, mv) {
                                @Override public void visitFieldInsn(int op, String owner, String name, String desc) {
                                    // Each read of CompilerMessageSeverity.ERROR in that method
                                    // now reads WARNING, which has the same enum descriptor.
                                    super.visitFieldInsn(op, owner, owner.endsWith("CompilerMessageSeverity") && name.equals("ERROR") ? "WARNING" : name, desc);
                                }
                            };
                        }
                    }, remapper), 0);
                    // The patched bytes replace the input, so the write below stores the rewritten
                    // class.
                    data = w.toByteArray();
                }
                out.putNextEntry(new ZipEntry(e.getName()));
                out.write(data);
            }
        }
    }
}
