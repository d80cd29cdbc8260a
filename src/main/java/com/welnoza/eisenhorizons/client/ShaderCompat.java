/*
 * Chooses how far terrain is drawn when a shader pack may be active (no shader, a post pass, or a
 * gbuffer pass) and supplies the GL programs and depth textures each path needs. Reflection probes
 * run once in lookup and are cached in static fields that shadersOn, packName and optifineDepth
 * reuse; every reflective failure becomes false, an empty string or 0. mode() combines the config
 * string with that state and with the lazily compiled programs from glslOk and gbufferOk. Depth
 * comes from the loader's texture or from a copy made by captureDepth, which must run before
 * sceneDepth can return a nonzero copy.
 */
package com.welnoza.eisenhorizons.client;

import com.welnoza.eisenhorizons.config.HorizonConfig;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.util.Locale;

import org.lwjgl.BufferUtils;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL14;
import org.lwjgl.opengl.GL20;
import org.lwjgl.opengl.GLContext;

/**
 * Compatibilidade com shaders (OptiFine).
 *
 * -- Textura de profundidade ------------------------------------------------
 * Com OptiFine usamos dfbDepthTextures[0], lido por reflection.
 * Sem OptiFine (ou no modo "forcar") copiamos o depth buffer do viewport para
 * uma textura nossa (glCopyTexSubImage2D).
 *
 * -- Caminhos ----------------------------------------------------------------
 * integrado: shader de gbuffer que escreve 2 colorbuffers (cor e normal/luz).
 * pos-shader: shader que le a profundidade e aplica luz e neblina.
 * normal: sem shader.
 */
public final class ShaderCompat
{
    private ShaderCompat() {}

    // -- leitura do OptiFine pelo reflection ----------------------------
    private static boolean      looked;
    /**
     * Cached reflective handles; each stays null when its class or member is not found, and every
     * reader checks for null before use.
     */
    private static Field        packLoaded;
    private static Method       configIsShaders;   // Config.isShaders()
    private static Field        depthTextures;     // IntBuffer
    private static Method       packNameMethod;

    /**
     * Runs its probes only once, because looked is set before any probing, so a failed probe is
     * never retried even if the classes appear later. Candidate class names are tried in order,
     * and a member missing from a found class is tolerated on its own.
     */
    private static void lookup()
    {
        if (looked) return;
        looked = true;
        String[] names = {"shadersmod.client.Shaders",
                          "net.optifine.shaders.Shaders", "Shaders"};
        for (String n : names)
        {
            try
            {
                Class<?> c = Class.forName(n);
                try { packLoaded = c.getDeclaredField("shaderPackLoaded");
                      packLoaded.setAccessible(true); } catch (Throwable ignored) {}
                try { depthTextures = c.getDeclaredField("dfbDepthTextures");
                      depthTextures.setAccessible(true); } catch (Throwable ignored) {}
                try { packNameMethod = c.getMethod("getShaderPackName"); }
                catch (Throwable ignored) {}
                ClientTileStore.LOG.info("EisenHorizons: OptiFine shaders encontrado em "
                        + n + " (pack=" + (packLoaded != null)
                        + ", depth=" + (depthTextures != null) + ")");
                // Only the first class name that resolves is used; later names are not tried even
                // if that class lacked the fields.
                break;
            }
            catch (Throwable ignored) {}
        }
        try
        {
            // Config.isShaders is looked up in the default package, independently of which Shaders
            // class was found.
            configIsShaders = Class.forName("Config").getMethod("isShaders");
        }
        catch (Throwable ignored) {}
    }

    /** Um shader-pack esta ativo agora? */
    public static boolean shadersOn()
    {
        lookup();
        try
        {
            // Config.isShaders takes priority over the shaderPackLoaded field; a null result fails
            // unboxing and, like any other exception, yields false.
            if (configIsShaders != null)
                return (Boolean) configIsShaders.invoke(null);
            if (packLoaded == null) return false;
            return packLoaded.getBoolean(null);
        }
        catch (Throwable t) { return false; }
    }

    public static String packName()
    {
        lookup();
        try
        {
            // Empty string when the method was not found, the call throws, or it returns null, so
            // callers can lowercase the result without a null check.
            if (packNameMethod == null) return "";
            Object s = packNameMethod.invoke(null);
            return s == null ? "" : s.toString();
        }
        catch (Throwable t) { return ""; }
    }

    public static final int MODE_NORMAL = 0;
    public static final int MODE_POST   = 1;
    public static final int MODE_GBUFFER = 2;

    /**
     * Recomputed on every call, and it may compile programs, so it needs a current GL context.
     * "off" gives normal; "forcar" gives post if that program builds, with or without a pack. Any
     * other value requires an active pack. With a pack named "MyEisenHorizonsPack", adapted is
     * true, so the gbuffer path is chosen if it builds, else post, else normal.
     */
    public static int mode()
    {
        String m = HorizonConfig.modoShader;
        if ("off".equalsIgnoreCase(m)) return MODE_NORMAL;
        if ("forcar".equalsIgnoreCase(m))
            return glslOk() ? MODE_POST : MODE_NORMAL;
        // This also applies to "integrado" and to unrecognised config values, which are handled
        // like auto.
        if (!shadersOn()) return MODE_NORMAL;            // auto + sem shader -> vanilla
        // auto + adaptado (nome contem eisenhorizons ou modo integrado manual)
        boolean adapted = "integrado".equalsIgnoreCase(m)
                || packName().toLowerCase(Locale.ROOT).contains("eisenhorizons");
        if (adapted && gbufferOk()) return MODE_GBUFFER;
        return glslOk() ? MODE_POST : MODE_NORMAL;
    }

    public static boolean postPass() { return mode() == MODE_POST; }
    /** Origem da ultima textura devolvida por sceneDepth(). */
    public static String source = "nenhum";

    public static String modeName()
    {
        int m = mode();
        return m == MODE_GBUFFER ? "integrado ao shader"
             : m == MODE_POST    ? "pos-shader" : "normal";
    }

    // -- textura de profundidade -------------------------------------------

    /** Textura de profundidade do OptiFine (dfbDepthTextures[0]);
     *  0 se OptiFine nao estiver presente ou a textura ainda nao existir. */
    static int optifineDepth()
    {
        lookup();
        if (depthTextures == null) return 0;
        try
        {
            // Reads the first entry with an absolute get, so the buffer's position is untouched; a
            // null buffer or a failed cast gives 0, and callers treat any value above 0 as a
            // texture name.
            IntBuffer b = (IntBuffer) depthTextures.get(null);
            return b == null ? 0 : b.get(0);
        }
        catch (Throwable t) { return 0; }
    }

    /* ---- copia do depth buffer (sem OptiFine) ----------------------------- */

    private static final IntBuffer VIEWPORT = BufferUtils.createIntBuffer(16);

    private static int  copyTex;
    private static int  copyW, copyH;

    /** Copia a profundidade do viewport atual para uma textura nossa (copyTex).
     *  Com a textura do OptiFine disponivel (fora do modo "forcar") nao faz nada. */
    public static void captureDepth()
    {
        // Checks the raw config string rather than mode(), so the copy is skipped whenever the
        // loader texture exists outside "forcar", whatever path is active.
        if (optifineDepth() > 0 && !"forcar".equalsIgnoreCase(HorizonConfig.modoShader))
            return;

        // clear resets the position so glGetInteger fills from index 0; entries 0 to 3 hold x, y,
        // width and height.
        VIEWPORT.clear();
        GL11.glGetInteger(GL11.GL_VIEWPORT, VIEWPORT);
        int w = VIEWPORT.get(2);
        int h = VIEWPORT.get(3);
        if (w <= 0 || h <= 0) return;

        // The previous binding is saved and restored at the end, so the caller's bound 2D texture
        // is left as it was.
        int prev = GL11.glGetInteger(GL11.GL_TEXTURE_BINDING_2D);
        if (copyTex == 0) copyTex = GL11.glGenTextures();
        GL11.glBindTexture(GL11.GL_TEXTURE_2D, copyTex);
        // Storage is reallocated only when the size changes; the first call always allocates
        // because copyW and copyH start at 0. For example, going from 1920x1080 to 1280x720
        // reallocates, while repeated frames at one size only copy.
        if (w != copyW || h != copyH)
        {
            copyW = w; copyH = h;
            GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER, GL11.GL_NEAREST);
            GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MAG_FILTER, GL11.GL_NEAREST);
            GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_S, GL11.GL_CLAMP);
            GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_T, GL11.GL_CLAMP);

            GL11.glTexImage2D(GL11.GL_TEXTURE_2D, 0, GL11.GL_DEPTH_COMPONENT,
                    w, h, 0, GL11.GL_DEPTH_COMPONENT, GL11.GL_FLOAT, (FloatBuffer) null);
        }
        // Copies from the viewport origin into texel 0,0; because the texture has a depth format,
        // this reads the current depth buffer.
        GL11.glCopyTexSubImage2D(GL11.GL_TEXTURE_2D, 0, 0, 0,
                VIEWPORT.get(0), VIEWPORT.get(1), w, h);
        GL11.glBindTexture(GL11.GL_TEXTURE_2D, prev);
    }

    /** Textura com a profundidade do terreno (do OptiFine ou a nossa copia). */
    public static int sceneDepth()
    {
        // Outside "forcar" the loader texture is preferred on every call. Otherwise, or when it is
        // missing, the copy is returned, which is 0 until captureDepth has run once; source
        // records which case applied.
        if (!"forcar".equalsIgnoreCase(HorizonConfig.modoShader))
        {
            int od = optifineDepth();
            if (od > 0) { source = "textura do OptiFine"; return od; }
        }
        source = copyTex == 0 ? "nenhum" : "copia da profundidade";
        return copyTex;
    }

    // -- pos-shader ----------------------------------------------------------

    private static final String VERT =
        "#version 120\n" +
        "varying vec4 col;\n" +
        "varying vec2 lm;\n" +
        "varying float dist;\n" +
        "void main() {\n" +
        "  vec4 eye = gl_ModelViewMatrix * gl_Vertex;\n" +
        "  dist = length(eye.xyz);\n" +
        "  col = gl_Color;\n" +
        "  lm = (gl_TextureMatrix[1] * gl_MultiTexCoord1).st;\n" +
        "  gl_Position = gl_ProjectionMatrix * eye;\n" +
        "}\n";

    /**
     * Dividing gl_FragCoord by screen gives 0..1 coordinates, so screen must be the depth
     * texture's size. Fog fades alpha linearly: fogStart 100, fogEnd 300, dist 200 gives fog 0.5
     * and halves alpha. The max(1.0, ...) keeps the divisor positive when fogEnd is at or below
     * fogStart. Without the lightmap, light is the constant grey bright.
     */
    private static final String FRAG =
        "#version 120\n" +
        "uniform sampler2D sceneDepth;\n" +
        "uniform sampler2D lightmap;\n" +
        "uniform vec2 screen;\n" +
        "uniform float fogStart;\n" +
        "uniform float fogEnd;\n" +
        "uniform float useLightmap;\n" +
        "uniform float bright;\n" +
        "varying vec4 col;\n" +
        "varying vec2 lm;\n" +
        "varying float dist;\n" +
        "void main() {\n" +
        // Descarta onde o terreno ja foi desenhado.
        "  if (texture2D(sceneDepth, gl_FragCoord.xy / screen).r < 1.0) discard;\n" +
        "  vec3 light = useLightmap > 0.5 ? texture2D(lightmap, lm).rgb : vec3(bright);\n" +
        "  float fog = clamp((dist - fogStart) / max(1.0, fogEnd - fogStart), 0.0, 1.0);\n" +
        "  gl_FragColor = vec4(col.rgb * light, col.a * (1.0 - fog));\n" +
        "}\n";

    /**
     * program stays 0 until glslOk links it; failed latches so a broken build is not retried every
     * frame.
     */
    private static int program;
    private static boolean failed;
    /**
     * Uniform locations are set only after a successful link; GL reports -1 for a uniform the
     * compiler removed, and setting -1 is ignored.
     */
    public static int uScreen, uFogStart, uFogEnd, uUseLightmap, uBright;
    private static int uDepth, uLightmap;

    // -- integrado (gbuffer) -------------------------------------------------

    private static final String GB_VERT =
        "#version 120\n" +
        "varying vec4 col;\n" +
        "varying vec2 lm;\n" +
        "varying vec3 eye;\n" +
        "void main() {\n" +
        "  vec4 e = gl_ModelViewMatrix * gl_Vertex;\n" +
        "  eye = e.xyz;\n" +
        "  col = gl_Color;\n" +
        "  lm = gl_MultiTexCoord1.xy / 255.0;\n" +
        "  gl_Position = gl_ProjectionMatrix * e;\n" +
        "}\n";

    /**
     * Writes two colour attachments. Attachment 0 holds luma, then Cg where pixel x and y parity
     * match and Co otherwise, then 0.92 for alpha below 0.99 or 0.9, then eye distance over
     * farRange (8192 gives 0.5). Attachment 1 holds the encoded normal, then the lightmap
     * coordinates, which are texcoord1 divided by 255 in the vertex stage, or a fixed 0 and 0.94
     * when hasLight is off.
     */
    private static final String GB_FRAG =
        "#version 120\n" +
        "uniform sampler2D sceneDepth;\n" +
        "uniform vec2 screen;\n" +
        "uniform float farRange;\n" +
        "uniform float hasLight;\n" +
        "varying vec4 col;\n" +
        "varying vec2 lm;\n" +
        "varying vec3 eye;\n" +
        "vec3 RGB2YCoCg(vec3 c) {\n" +
        "  return vec3(0.25*c.r+0.5*c.g+0.25*c.b, 0.5*c.r-0.5*c.b+0.5, -0.25*c.r+0.5*c.g-0.25*c.b+0.5);\n" +
        "}\n" +
        "void main() {\n" +
        // Descarta onde o terreno ja foi desenhado.
        "  if (texture2D(sceneDepth, gl_FragCoord.xy / screen).r < 1.0) discard;\n" +
        // Normal da face via derivadas da posicao no espaco do olho.
        "  vec3 n = normalize(cross(dFdx(eye), dFdy(eye)));\n" +
        "  if (dot(n, eye) > 0.0) n = -n;\n" +   // aponta para a camera
        // Cor em YCoCg, com Co/Cg alternados em xadrez.
        "  vec3 y = RGB2YCoCg(col.rgb);\n" +
        "  bool pattern = (mod(gl_FragCoord.x, 2.0) == mod(gl_FragCoord.y, 2.0));\n" +
        "  gl_FragData[0] = vec4(y.x, pattern ? y.z : y.y, col.a < 0.99 ? 0.92 : 0.9, clamp(length(eye) / farRange, 0.0, 1.0));\n" +
        "  vec2 l = hasLight > 0.5 ? lm : vec2(0.0, 0.94);\n" +
        "  gl_FragData[1] = vec4(n.xy * inversesqrt(max(n.z * 8.0 + 8.0, 0.001)) + 0.5, l.x, l.y);\n" +
        "}\n";

    /** Distancia usada para normalizar a profundidade gravada no gbuffer. */
    public static final float FAR_RANGE = 16384f;

    private static int gbProgram;
    private static boolean gbFailed;
    private static int gbDepth, gbScreen, gbFarRange, gbHasLight;

    /** Compila o programa do pos-shader na primeira chamada; false se indisponivel. */
    public static boolean glslOk()
    {
        if (program != 0) return true;
        if (failed) return false;
        // A missing GL 2.0 returns false without latching failed, so the check repeats on each
        // call.
        if (!GLContext.getCapabilities().OpenGL20) return false;
        int v = compile(GL20.GL_VERTEX_SHADER, VERT);
        int f = compile(GL20.GL_FRAGMENT_SHADER, FRAG);
        // A compile failure in either stage latches failed; compile has already logged the reason.
        if (v == 0 || f == 0) { failed = true; return false; }
        int p = GL20.glCreateProgram();
        GL20.glAttachShader(p, v);
        GL20.glAttachShader(p, f);
        GL20.glLinkProgram(p);
        if (GL20.glGetProgrami(p, GL20.GL_LINK_STATUS) == 0)
        {
            ClientTileStore.LOG.error("EisenHorizons: shader nao linkou: "
                    + GL20.glGetProgramInfoLog(p, 4096));
            failed = true;
            return false;
        }
        program      = p;
        uDepth       = GL20.glGetUniformLocation(p, "sceneDepth");
        uLightmap    = GL20.glGetUniformLocation(p, "lightmap");
        uScreen      = GL20.glGetUniformLocation(p, "screen");
        uFogStart    = GL20.glGetUniformLocation(p, "fogStart");
        uFogEnd      = GL20.glGetUniformLocation(p, "fogEnd");
        uUseLightmap = GL20.glGetUniformLocation(p, "useLightmap");
        uBright      = GL20.glGetUniformLocation(p, "bright");
        return true;
    }

    /**
     * Returns 0 on failure after logging up to 4096 characters of the info log; otherwise returns
     * the shader name.
     */
    private static int compile(int type, String src)
    {
        int sh = GL20.glCreateShader(type);
        GL20.glShaderSource(sh, src);
        GL20.glCompileShader(sh);
        if (GL20.glGetShaderi(sh, GL20.GL_COMPILE_STATUS) == 0)
        {
            ClientTileStore.LOG.error("EisenHorizons: shader nao compilou: "
                    + GL20.glGetShaderInfoLog(sh, 4096));
            return 0;
        }
        return sh;
    }

    public static boolean gbufferOk()
    {
        if (gbProgram != 0) return true;
        if (gbFailed) return false;
        // Same build-once and latch-on-failure scheme as glslOk, using gbProgram and gbFailed.
        if (!GLContext.getCapabilities().OpenGL20) return false;
        int v = compile(GL20.GL_VERTEX_SHADER, GB_VERT);
        int f = compile(GL20.GL_FRAGMENT_SHADER, GB_FRAG);
        if (v == 0 || f == 0) { gbFailed = true; return false; }
        int p = GL20.glCreateProgram();
        GL20.glAttachShader(p, v);
        GL20.glAttachShader(p, f);
        GL20.glLinkProgram(p);
        if (GL20.glGetProgrami(p, GL20.GL_LINK_STATUS) == 0)
        {
            ClientTileStore.LOG.error("EisenHorizons: shader gbuffer nao linkou: "
                    + GL20.glGetProgramInfoLog(p, 4096));
            gbFailed = true;
            return false;
        }
        gbProgram  = p;
        gbDepth    = GL20.glGetUniformLocation(p, "sceneDepth");
        gbScreen   = GL20.glGetUniformLocation(p, "screen");
        gbFarRange = GL20.glGetUniformLocation(p, "farRange");
        gbHasLight = GL20.glGetUniformLocation(p, "hasLight");
        return true;
    }

    /** Ativa o programa de gbuffer e define seus uniforms. */
    public static void useGbuffer(int rw, int rh, boolean hasLight)
    {
        // Call only after gbufferOk has returned true, so gbProgram names a linked program.
        GL20.glUseProgram(gbProgram);
        GL20.glUniform1i(gbDepth, 2);   // unidade de textura da profundidade
        // rw and rh must match the depth texture's size, since the shader divides gl_FragCoord by
        // them to sample it.
        GL20.glUniform2f(gbScreen, rw, rh);
        GL20.glUniform1f(gbFarRange, FAR_RANGE);
        GL20.glUniform1f(gbHasLight, hasLight ? 1f : 0f);
    }

    /* ---- textura de profundidade propria ---------------------------------- */
    private static int ownDepth, ownW, ownH;

    /** Textura de profundidade propria (GL_DEPTH_COMPONENT24), recriada
     *  quando o tamanho muda. */
    public static int ownDepth(int w, int h)
    {
        // The name is generated once and storage is reallocated only on a size change, with the
        // previous binding restored afterwards.
        if (ownDepth == 0) ownDepth = GL11.glGenTextures();
        // A first call with w and h both 0 matches the initial ownW and ownH, so the texture is
        // returned without allocated storage.
        if (w != ownW || h != ownH)
        {
            ownW = w; ownH = h;
            int prev = GL11.glGetInteger(GL11.GL_TEXTURE_BINDING_2D);
            GL11.glBindTexture(GL11.GL_TEXTURE_2D, ownDepth);
            GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER, GL11.GL_NEAREST);
            GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MAG_FILTER, GL11.GL_NEAREST);
            GL11.glTexImage2D(GL11.GL_TEXTURE_2D, 0, GL14.GL_DEPTH_COMPONENT24,
                    w, h, 0, GL11.GL_DEPTH_COMPONENT, GL11.GL_FLOAT, (FloatBuffer) null);
            GL11.glBindTexture(GL11.GL_TEXTURE_2D, prev);
        }
        return ownDepth;
    }

    /**
     * Call only after glslOk has returned true. The caller must bind the depth texture on unit 2
     * and the lightmap on unit 1; bright is used only when useLightmap is false.
     */
    public static void use(int rw, int rh, float fogStart, float fogEnd,
                           boolean useLightmap, float bright)
    {
        GL20.glUseProgram(program);
        GL20.glUniform1i(uDepth, 2);
        GL20.glUniform1i(uLightmap, 1);
        GL20.glUniform2f(uScreen, rw, rh);
        GL20.glUniform1f(uFogStart, fogStart);
        GL20.glUniform1f(uFogEnd, fogEnd);
        GL20.glUniform1f(uUseLightmap, useLightmap ? 1f : 0f);
        GL20.glUniform1f(uBright, bright);
    }
}
