/*
 * Draws the distant landscape beyond the loaded chunks as coloured, untextured geometry built from
 * the map tiles held by ClientTileStore. Each frame one of three entry points draws: render for
 * the plain pipeline, renderPost after a shader post pass using matrices and depth captured
 * earlier by captureForPost, or renderGbuffers straight into the shader's framebuffer. Each entry
 * point calls prepare first, which refreshes camera state, drops every cached mesh when the step,
 * style or effect settings change, and walks a quadtree down from every tile to fill VISIBLE,
 * nearest first. drawOpaque then compiles missing display lists through buildMesh, a limited
 * number per frame, and drawWater draws the translucent water lists. All state is static, and
 * every build reuses the same scratch grids, so only one mesh can be built at a time.
 */
package com.welnoza.eisenhorizons.client;

import com.welnoza.eisenhorizons.common.TileData;
import com.welnoza.eisenhorizons.config.HorizonConfig;

import cpw.mods.fml.relauncher.ReflectionHelper;

import java.lang.reflect.Field;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.block.material.MapColor;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.GLAllocation;
import net.minecraft.client.renderer.OpenGlHelper;
import net.minecraft.client.renderer.RenderGlobal;
import net.minecraft.client.renderer.Tessellator;
import net.minecraft.client.renderer.WorldRenderer;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.world.World;
import net.minecraft.world.biome.BiomeGenBase;
import net.minecraft.world.chunk.IChunkProvider;

import org.lwjgl.BufferUtils;
import org.lwjgl.opengl.EXTFramebufferObject;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL20;
import org.lwjgl.opengl.GL30;
import org.lwjgl.opengl.GLContext;
import org.lwjgl.opengl.NVFogDistance;

/**
 * Draws the distant terrain beyond the real chunks from the stored map tiles, using a quadtree
 * of nodes.
 */
public final class FarTerrainRenderer {

    /**
     * Every node mesh is a CELLS by CELLS grid of cells, so a node spans CELLS times its cell size
     * in blocks.
     */
    private static final int CELLS = 16;

    /**
     * Direction toward the light, used for slope shading in meshSmooth; the static block below
     * normalises it to unit length.
     */
    private static final float LIGHT_X, LIGHT_Y, LIGHT_Z;
    static {
        // Worked numbers: the length is sqrt(0.2025 + 1 + 0.09), about 1.137, so LIGHT_Y comes out
        // near 0.880.
        float x = -0.45f, y = 1.0f, z = -0.3f;
        float len = (float) Math.sqrt(x * x + y * y + z * z);
        LIGHT_X = x / len;
        LIGHT_Y = y / len;
        LIGHT_Z = z / len;
    }

    /**
     * Cache of quadtree nodes by key(), kept across frames so compiled display lists are reused;
     * entries leave only through evict, invalidateRegion or clearAll.
     */
    private static final Map<Long, Node> NODES = new HashMap<Long, Node>();
    /**
     * Nodes chosen for drawing this frame; prepare clears and refills it, then sorts it with
     * NEAR_FIRST.
     */
    private static final List<Node> VISIBLE = new ArrayList<Node>();
    /**
     * Nearest first, so the per-frame build budget in drawOpaque goes to the closest nodes and
     * opaque drawing runs front to back; drawWater walks the list backwards.
     */
    private static final Comparator<Node> NEAR_FIRST = new Comparator<Node>() {
        @Override
        public int compare(Node a, Node b) {
            return Double.compare(a.sortDist, b.sortDist);
        }
    };

    /**
     * PROJ_ORIG holds the projection that was in place before drawing, so it can be loaded back;
     * PROJ_FAR is the copy with the widened depth range.
     */
    private static final FloatBuffer PROJ_ORIG = BufferUtils.createFloatBuffer(16);
    private static final FloatBuffer PROJ_FAR = BufferUtils.createFloatBuffer(16);

    /**
     * One quadtree node. Level 0 is the finest; nx and nz count node widths at that level. list
     * and waterList stay -1 until compiled; empty marks a node whose build found no data and is
     * then never built again while it stays cached. lastUsed holds the frame counter of its last
     * draw and sortDist its horizontal distance to the camera.
     */
    private static final class Node {
        final int level;
        final int nx, nz;
        int list = -1;
        int waterList = -1;
        boolean empty;
        int lastUsed;
        double sortDist;

        Node(int level, int nx, int nz) {
            this.level = level;
            this.nx = nx;
            this.nz = nz;
        }
    }

    /** Packs the level and node coordinates into a single map key. */
    private static long key(int level, int nx, int nz) {
        // The level goes in the top 6 bits and nx and nz take 29 bits each, masked so negative
        // coordinates wrap instead of spilling into the other fields; for example nx = -1 is
        // stored as 0x1fffffff.
        return (long) level << 58 | (nx & 0x1fffffffL) << 29 | nz & 0x1fffffffL;
    }

    /**
     * True only when the feature is switched on, a world is loaded, that world's field_76574_g
     * equals ClientTileStore.dim and the store holds tiles.
     */
    public static boolean isActive() {
        Minecraft mc = Minecraft.func_71410_x();
        return HorizonConfig.ativado
                && mc.field_71441_e != null
                && mc.field_71441_e.field_73011_w.field_76574_g == ClientTileStore.dim
                && !ClientTileStore.isEmpty();
    }

    public static float fogStart() {

        // Keeps the linear fog range from being empty or reversed; with nevoaInicio 500 and
        // nevoaFim 400 the start becomes 399.
        return Math.min(HorizonConfig.nevoaInicio, fogEnd() - 1f);
    }

    public static float fogEnd() {
        // The fog end never drops below 16.
        return Math.max(16, HorizonConfig.nevoaFim);
    }

    /**
     * frame counts prepare calls and drives eviction and the renderer rescan; lastDrawn is the
     * number of nodes whose list drawOpaque last drew.
     */
    private static int frame;
    public static int lastDrawn;

    /**
     * Settings the cached meshes were built with; prepare compares them with the current ones and
     * drops every mesh when any differs.
     */
    private static int builtStep = -1;
    private static boolean builtBlocks;
    private static long builtEffects = -1;
    /**
     * Build time and build count feed statsText and are zeroed by resetBuildStats; drawMsAvg is a
     * running average of draw time.
     */
    private static long buildNanos;
    private static int buildCount;
    private static double drawMsAvg;
    private static int baseStep = 4;
    private static int maxLevel = 3;
    /**
     * Camera position and horizontal forward vector, refreshed by prepare and read by visit and
     * the draw methods.
     */
    private static double camX, camY, camZ, fwdX, fwdZ;
    private static World world;
    private static int renderChunks;
    private static int camChunkX, camChunkZ;
    /**
     * detailEdge is the real render distance in blocks plus the configured margin; splitDistance
     * never lets level-1 nodes stay whole inside it.
     */
    private static double detailEdge;
    private static double maxDist;

    /**
     * Start-up grace state: after a world change or a long jump, prepare raises minRadius to the
     * real render distance until the grace period ends.
     */
    private static long nowMs;
    private static long lastPrune;
    private static World loadedWorld;
    private static double minRadius;
    private static double lastCamX = Double.NaN;
    private static double lastCamZ = Double.NaN;
    private static long graceUntil;
    private static long graceStart;

    /**
     * Upper bound in milliseconds on how long the grace waits for nearChunksBuilt.
     */
    private static final long GRACE_MAX_MS = 15000;

    /**
     * Chunk key to the time in milliseconds the chunk was first seen loaded, used by
     * loadedLongEnough to apply the hide delay atrasoOcultar.
     */
    private static final HashMap<Long, Long> LOADED_SINCE = new HashMap<Long, Long>();

    /**
     * One border column and row before the node (index 0) and two after it, so neighbour lookups
     * at i±1 and the smooth corners at i+1 stay in bounds: inner cells use 1..CELLS and smooth
     * shading reaches CELLS+1 with neighbours up to CELLS+2.
     */
    private static final int GRID = CELLS + 3;
    /**
     * Scratch grids for the node being built, indexed j * GRID + i, where grid point i lies at
     * block ox + (i - 1) * cell; each buildMesh overwrites them.
     */
    private static final float[] H = new float[GRID * GRID];
    private static final boolean[] OK = new boolean[GRID * GRID];
    private static final boolean[] WATER = new boolean[GRID * GRID];
    private static final int[] TOP = new int[GRID * GRID];
    private static final int[] SIDE = new int[GRID * GRID];
    private static final float[] WSURF = new float[GRID * GRID];
    private static final float[] WDEPTH = new float[GRID * GRID];
    private static final int[] WCOL = new int[GRID * GRID];
    private static final int[] SHADED = new int[GRID * GRID];

    /**
     * Brightness factors indexed by the occlusion count 0 to 3 that ao works out.
     */
    private static final float[] AO_STEPS = {1.0f, 0.80f, 0.66f, 0.54f};

    /**
     * Name of the entry point that last drew, shown elsewhere; "nenhum" until the first draw.
     */
    public static String lastHook = "nenhum";
    /**
     * frameId advances only through newFrame; the per-path frame markers compare against it so
     * each path draws at most once per frame.
     */
    private static int frameId;
    private static int drawnFrameId = -1;
    private static boolean announced;

    /**
     * Projection and modelview captured during the world pass by captureForPost and replayed by
     * renderPost.
     */
    private static final FloatBuffer POST_PROJ = BufferUtils.createFloatBuffer(16);
    private static final FloatBuffer POST_VIEW = BufferUtils.createFloatBuffer(16);

    private static int capturedFrame = -1;

    private static int postDrawnFrame = -1;

    /**
     * DRAW_BUFFERS saves all eight draw-buffer bindings so renderGbuffers can restore them;
     * OUR_BUFFERS lists the two attachments it writes; GB_VIEWPORT receives the viewport.
     */
    private static final IntBuffer DRAW_BUFFERS = BufferUtils.createIntBuffer(8);
    private static final IntBuffer OUR_BUFFERS = BufferUtils.createIntBuffer(2);
    private static final IntBuffer GB_VIEWPORT = BufferUtils.createIntBuffer(16);

    private static int gbufferFrame = -1;

    /**
     * Set by prepare when the shader g-buffer mode is active; it turns off face shading in the
     * meshes and is part of effectsKey, so switching modes rebuilds every mesh.
     */
    private static boolean gbufferBuild;

    /**
     * Call once per frame before any draw entry point; without it drawnThisFrame stays true and
     * render draws nothing after the first frame.
     */
    public static void newFrame() {
        frameId++;
    }

    public static boolean drawnThisFrame() {
        return drawnFrameId == frameId;
    }

    /**
     * Plain pipeline: draws opaque terrain and optional water with fixed-function fog and
     * lighting, then puts back every piece of GL state it changed and clears depth.
     */
    public static void render(float partialTicks, String hook) {
        if (!isActive() || drawnThisFrame()) return;
        if (ShaderCompat.mode() != ShaderCompat.MODE_NORMAL) return;
        drawnFrameId = frameId;
        // Logs on the first draw and again whenever a different hook does the drawing.
        if (!hook.equals(lastHook) || !announced) {
            announced = true;
            ClientTileStore.LOG.info(
                    "EisenHorizons: desenhando o terreno distante pelo gancho '" + hook + "'");
        }
        lastHook = hook;
        Minecraft mc = Minecraft.func_71410_x();
        // drawnFrameId is already set, so when prepare finds no view entity, no other hook draws
        // this frame either.
        if (!prepare(mc, partialTicks)) return;
        long drawStart = System.nanoTime();

        GL11.glPushAttrib(GL11.GL_ALL_ATTRIB_BITS);

        // Any active shader program is put aside, and only queried when OpenGL 2.0 is present, so
        // fixed-function fog and lighting apply to the far terrain; it is restored after the
        // attribute pop.
        int prevProgram = GLContext.getCapabilities().OpenGL20
                ? GL11.glGetInteger(GL20.GL_CURRENT_PROGRAM) : 0;
        if (prevProgram != 0) GL20.glUseProgram(0);

        // Reads the game's projection and loads a copy whose far plane reaches the far terrain.
        PROJ_ORIG.clear();
        GL11.glGetFloat(GL11.GL_PROJECTION_MATRIX, PROJ_ORIG);
        PROJ_ORIG.rewind();
        loadFarProjection(PROJ_ORIG);

        // Texturing is switched off on both units chosen through OpenGlHelper, ending with
        // field_77478_a selected, so only vertex colours show.
        GL11.glDisable(GL11.GL_TEXTURE_2D);
        OpenGlHelper.func_77473_a(OpenGlHelper.field_77476_b);
        GL11.glDisable(GL11.GL_TEXTURE_2D);
        OpenGlHelper.func_77473_a(OpenGlHelper.field_77478_a);
        GL11.glDisable(GL11.GL_BLEND);
        GL11.glDisable(GL11.GL_ALPHA_TEST);
        // Culling stays off because walls and skirts are emitted in one fixed vertex order
        // whichever side faces the camera.
        GL11.glDisable(GL11.GL_CULL_FACE);
        GL11.glEnable(GL11.GL_DEPTH_TEST);
        GL11.glDepthFunc(GL11.GL_LEQUAL);
        GL11.glDepthMask(true);
        GL11.glShadeModel(GL11.GL_SMOOTH);
        // Linear fog between fogStart and fogEnd; where the NV extension exists, fog follows
        // radial eye distance rather than depth.
        GL11.glEnable(GL11.GL_FOG);
        GL11.glFogi(GL11.GL_FOG_MODE, GL11.GL_LINEAR);
        GL11.glFogf(GL11.GL_FOG_START, fogStart());
        GL11.glFogf(GL11.GL_FOG_END, fogEnd());
        if (GLContext.getCapabilities().GL_NV_fog_distance)
            GL11.glFogi(NVFogDistance.GL_FOG_DISTANCE_MODE_NV, NVFogDistance.GL_EYE_RADIAL_NV);

        // With diaNoite the lightmap call on field_71460_t plus per-vertex brightness from
        // vertex() supply lighting. Otherwise both lights are off and colour material tracks
        // ambient and diffuse, so each vertex colour is scaled by the ambient sun brightness; at
        // 0.5 every colour is roughly halved.
        boolean lightmap = HorizonConfig.diaNoite;
        if (lightmap) {
            mc.field_71460_t.func_78463_b(partialTicks);
            GL11.glDisable(GL11.GL_LIGHTING);
            GL11.glColor4f(1f, 1f, 1f, 1f);
        } else {
            float bright = sunBright(mc, partialTicks);
            GL11.glEnable(GL11.GL_LIGHTING);
            GL11.glDisable(GL11.GL_LIGHT0);
            GL11.glDisable(GL11.GL_LIGHT1);
            GL11.glEnable(GL11.GL_COLOR_MATERIAL);
            GL11.glColorMaterial(GL11.GL_FRONT_AND_BACK, GL11.GL_AMBIENT_AND_DIFFUSE);
            AMBIENT.clear();
            AMBIENT.put(bright).put(bright).put(bright).put(1f).flip();
            GL11.glLightModel(GL11.GL_LIGHT_MODEL_AMBIENT, AMBIENT);
        }

        // Only this opaque pass may compile new lists.
        drawOpaque(true);
        // Water comes after the opaque terrain, blended and without depth writes, so one water
        // surface never hides another behind it.
        if (HorizonConfig.aguaTransparente) {
            GL11.glEnable(GL11.GL_BLEND);
            GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
            GL11.glDepthMask(false);
            drawWater();
            GL11.glDepthMask(true);
        }

        // Second call on field_71460_t, paired with the first one above.
        if (lightmap) mc.field_71460_t.func_78483_a(partialTicks);

        // PROJ_ORIG is still at position 0 because loadFarProjection rewinds it, so it loads back
        // whole.
        GL11.glMatrixMode(GL11.GL_PROJECTION);
        GL11.glLoadMatrix(PROJ_ORIG);
        GL11.glMatrixMode(GL11.GL_MODELVIEW);

        GL11.glPopAttrib();
        if (prevProgram != 0) GL20.glUseProgram(prevProgram);

        // Depth written with the far projection does not match the game's depth values, so the
        // depth buffer is cleared for whatever draws next; glClear only touches depth while the
        // depth mask is on, so the mask is forced on and then put back.
        boolean depthWrite = GL11.glGetBoolean(GL11.GL_DEPTH_WRITEMASK);
        GL11.glDepthMask(true);
        GL11.glClear(GL11.GL_DEPTH_BUFFER_BIT);
        GL11.glDepthMask(depthWrite);

        finishFrame(drawStart);
    }

    private static final FloatBuffer AMBIENT = BufferUtils.createFloatBuffer(4);

    /**
     * Stores the current matrices and the scene depth while the world is drawn, so renderPost can
     * draw with the same view after the shader pass; capturedFrame ties the capture to this frame.
     */
    public static void captureForPost() {
        if (!isActive() || !ShaderCompat.postPass()) return;
        POST_PROJ.clear();
        GL11.glGetFloat(GL11.GL_PROJECTION_MATRIX, POST_PROJ);
        POST_PROJ.rewind();
        POST_VIEW.clear();
        GL11.glGetFloat(GL11.GL_MODELVIEW_MATRIX, POST_VIEW);
        POST_VIEW.rewind();
        ShaderCompat.captureDepth();
        capturedFrame = frameId;
    }

    /**
     * Draws only once per frame and only when a capture from this same frame exists.
     */
    public static void renderPost(float partialTicks) {
        if (capturedFrame != frameId || postDrawnFrame == frameId) return;
        if (!isActive() || !ShaderCompat.postPass()) return;
        postDrawnFrame = frameId;
        int depthTex = ShaderCompat.sceneDepth();
        // postDrawnFrame is already set, so a missing depth texture skips the post draw for the
        // rest of the frame.
        if (depthTex <= 0) return;
        lastHook = "pos-shader (" + ShaderCompat.source + ")";

        Minecraft mc = Minecraft.func_71410_x();
        if (!prepare(mc, partialTicks)) return;
        long drawStart = System.nanoTime();

        int prevProgram = GL11.glGetInteger(GL20.GL_CURRENT_PROGRAM);

        GL11.glPushAttrib(GL11.GL_ALL_ATTRIB_BITS);
        GL11.glMatrixMode(GL11.GL_PROJECTION);
        GL11.glPushMatrix();
        // The captured projection, widened, goes on a pushed matrix, so popping afterwards brings
        // back the caller's matrices.
        loadFarProjection(POST_PROJ);
        GL11.glMatrixMode(GL11.GL_MODELVIEW);
        GL11.glPushMatrix();
        GL11.glLoadMatrix(POST_VIEW);
        POST_VIEW.rewind();
        // The draw covers the whole window.
        GL11.glViewport(0, 0, mc.field_71443_c, mc.field_71440_d);

        boolean lightmap = HorizonConfig.diaNoite;
        if (lightmap) mc.field_71460_t.func_78463_b(partialTicks);

        // The scene depth texture is bound on unit field_77478_a + 2 for the program that
        // ShaderCompat.use sets, then the first unit is selected again.
        OpenGlHelper.func_77473_a(OpenGlHelper.field_77478_a + 2);
        GL11.glBindTexture(GL11.GL_TEXTURE_2D, depthTex);
        OpenGlHelper.func_77473_a(OpenGlHelper.field_77478_a);

        ShaderCompat.use(mc.field_71443_c, mc.field_71440_d,
                fogStart(), fogEnd(), lightmap, sunBright(mc, partialTicks));

        GL11.glDisable(GL11.GL_FOG);
        GL11.glDisable(GL11.GL_LIGHTING);
        GL11.glDisable(GL11.GL_ALPHA_TEST);
        GL11.glDisable(GL11.GL_CULL_FACE);
        GL11.glShadeModel(GL11.GL_SMOOTH);

        GL11.glEnable(GL11.GL_DEPTH_TEST);
        GL11.glDepthMask(true);
        // A depth-only prepass with colour writes off lays down the nearest far surface; the
        // colour pass after it uses LEQUAL, so each pixel is coloured once by the nearest surface
        // and blending never stacks hidden layers.
        GL11.glClear(GL11.GL_DEPTH_BUFFER_BIT);

        GL11.glColorMask(false, false, false, false);
        GL11.glDisable(GL11.GL_BLEND);
        GL11.glDepthFunc(GL11.GL_LEQUAL);
        drawOpaque(true);

        // Alpha is left unwritten so the destination alpha stays as it was.
        GL11.glColorMask(true, true, true, false);
        GL11.glEnable(GL11.GL_BLEND);
        GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);

        // No builds here: lists compiled in the prepass already exist, so both passes draw the
        // same set of nodes.
        drawOpaque(false);
        if (HorizonConfig.aguaTransparente) {
            GL11.glDepthMask(false);
            drawWater();
            GL11.glDepthMask(true);
        }

        GL20.glUseProgram(prevProgram);
        OpenGlHelper.func_77473_a(OpenGlHelper.field_77478_a + 2);
        GL11.glBindTexture(GL11.GL_TEXTURE_2D, 0);
        OpenGlHelper.func_77473_a(OpenGlHelper.field_77478_a);

        if (lightmap) mc.field_71460_t.func_78483_a(partialTicks);

        GL11.glMatrixMode(GL11.GL_PROJECTION);
        GL11.glPopMatrix();
        GL11.glMatrixMode(GL11.GL_MODELVIEW);
        GL11.glPopMatrix();
        GL11.glPopAttrib();

        // Clears the far terrain's depth again after state is restored, for the same reason as in
        // render.
        GL11.glClear(GL11.GL_DEPTH_BUFFER_BIT);

        finishFrame(drawStart);
    }

    /**
     * Face shading is left out of meshes built for the g-buffer path.
     */
    private static boolean shadeFaces() {
        return HorizonConfig.sombreamento && !gbufferBuild;
    }

    /**
     * Draws into the framebuffer the shader has bound, swapping in a depth texture of its own
     * while the far terrain is drawn.
     */
    public static void renderGbuffers(float partialTicks) {
        if (gbufferFrame == frameId || !isActive()) return;
        if (ShaderCompat.mode() != ShaderCompat.MODE_GBUFFER) return;
        gbufferFrame = frameId;

        // Needs a bound framebuffer object with a depth attachment; the attachment's name is read
        // so it can be put back afterwards.
        int fbo = GL11.glGetInteger(GL30.GL_FRAMEBUFFER_BINDING);
        if (fbo == 0) return;
        int realDepth = EXTFramebufferObject.glGetFramebufferAttachmentParameteriEXT(
                EXTFramebufferObject.GL_FRAMEBUFFER_EXT,
                EXTFramebufferObject.GL_DEPTH_ATTACHMENT_EXT,
                EXTFramebufferObject.GL_FRAMEBUFFER_ATTACHMENT_OBJECT_NAME_EXT);
        if (realDepth == 0) return;

        lastHook = "integrado ao shader (" + ShaderCompat.packName() + ")";
        Minecraft mc = Minecraft.func_71410_x();
        if (!prepare(mc, partialTicks)) return;
        long drawStart = System.nanoTime();

        GB_VIEWPORT.clear();
        GL11.glGetInteger(GL11.GL_VIEWPORT, GB_VIEWPORT);
        int w = GB_VIEWPORT.get(2);
        int h = GB_VIEWPORT.get(3);

        // All eight draw-buffer bindings are saved because glDrawBuffers below replaces them.
        DRAW_BUFFERS.clear();
        for (int i = 0; i < 8; i++)
            DRAW_BUFFERS.put(GL11.glGetInteger(GL20.GL_DRAW_BUFFER0 + i));
        DRAW_BUFFERS.flip();

        int prevProgram = GL11.glGetInteger(GL20.GL_CURRENT_PROGRAM);
        GL11.glPushAttrib(GL11.GL_ALL_ATTRIB_BITS);

        PROJ_ORIG.clear();
        GL11.glGetFloat(GL11.GL_PROJECTION_MATRIX, PROJ_ORIG);
        PROJ_ORIG.rewind();
        loadFarProjection(PROJ_ORIG);

        // The depth attachment is swapped for a texture from ShaderCompat.ownDepth sized to the
        // viewport and then cleared, so the far terrain depth-tests only against itself.
        int ours = ShaderCompat.ownDepth(w, h);
        EXTFramebufferObject.glFramebufferTexture2DEXT(
                EXTFramebufferObject.GL_FRAMEBUFFER_EXT,
                EXTFramebufferObject.GL_DEPTH_ATTACHMENT_EXT,
                GL11.GL_TEXTURE_2D, ours, 0);

        // Only the first two colour attachments receive output.
        OUR_BUFFERS.clear();
        OUR_BUFFERS.put(GL30.GL_COLOR_ATTACHMENT0).put(GL30.GL_COLOR_ATTACHMENT1).flip();
        GL20.glDrawBuffers(OUR_BUFFERS);

        GL11.glDepthMask(true);
        GL11.glClear(GL11.GL_DEPTH_BUFFER_BIT);

        // The real depth texture goes on unit field_77478_a + 2 for the program set by useGbuffer;
        // the previous binding there is saved to restore.
        OpenGlHelper.func_77473_a(OpenGlHelper.field_77478_a + 2);
        int prevTex2 = GL11.glGetInteger(GL11.GL_TEXTURE_BINDING_2D);
        GL11.glBindTexture(GL11.GL_TEXTURE_2D, realDepth);
        OpenGlHelper.func_77473_a(OpenGlHelper.field_77478_a);

        ShaderCompat.useGbuffer(w, h, HorizonConfig.diaNoite);

        GL11.glDisable(GL11.GL_BLEND);
        GL11.glDisable(GL11.GL_ALPHA_TEST);
        GL11.glDisable(GL11.GL_CULL_FACE);
        GL11.glEnable(GL11.GL_DEPTH_TEST);
        GL11.glDepthFunc(GL11.GL_LEQUAL);
        GL11.glColorMask(true, true, true, true);

        drawOpaque(true);
        // Drawn unblended and regardless of aguaTransparente; water lists exist only for meshes
        // built while it was on.
        drawWater();

        // Restore order: program, the texture on unit +2, the real depth attachment, then the
        // saved draw buffers.
        GL20.glUseProgram(prevProgram);

        OpenGlHelper.func_77473_a(OpenGlHelper.field_77478_a + 2);
        GL11.glBindTexture(GL11.GL_TEXTURE_2D, prevTex2);
        OpenGlHelper.func_77473_a(OpenGlHelper.field_77478_a);
        EXTFramebufferObject.glFramebufferTexture2DEXT(
                EXTFramebufferObject.GL_FRAMEBUFFER_EXT,
                EXTFramebufferObject.GL_DEPTH_ATTACHMENT_EXT,
                GL11.GL_TEXTURE_2D, realDepth, 0);
        GL20.glDrawBuffers(DRAW_BUFFERS);

        GL11.glMatrixMode(GL11.GL_PROJECTION);
        GL11.glLoadMatrix(PROJ_ORIG);
        GL11.glMatrixMode(GL11.GL_MODELVIEW);
        GL11.glPopAttrib();

        finishFrame(drawStart);
    }

    /**
     * Per-frame setup shared by all paths; returns false when there is no view entity.
     */
    private static boolean prepare(Minecraft mc, float partialTicks) {
        EntityLivingBase player = mc.field_71451_h;
        if (player == null) return false;

        // Set before effectsKey so that a mode switch changes the key and triggers a full rebuild.
        gbufferBuild = ShaderCompat.mode() == ShaderCompat.MODE_GBUFFER;

        baseStep = ClientTileStore.baseStep();
        long effects = effectsKey();
        // Any change in step, block style or effects drops every cached mesh, because meshes bake
        // those settings in.
        if (baseStep != builtStep || HorizonConfig.estiloBlocos != builtBlocks
                || effects != builtEffects) {
            clearAll();
            builtStep = baseStep;
            builtBlocks = HorizonConfig.estiloBlocos;
            builtEffects = effects;
        }
        // Picks the level whose node spans 512 blocks; with baseStep 4 it is 512 / 64 = 8, whose
        // trailing zeros give 3, and nodeSize(3) = 16 * 32 = 512.
        maxLevel = Integer.numberOfTrailingZeros(512 / (CELLS * baseStep));
        frame++;

        // Position interpolated between the last tick and the current one by partialTicks.
        double cx = player.field_70142_S + (player.field_70165_t - player.field_70142_S) * partialTicks;
        double cy = player.field_70137_T + (player.field_70163_u - player.field_70137_T) * partialTicks;
        double cz = player.field_70136_U + (player.field_70161_v - player.field_70136_U) * partialTicks;
        camX = cx;
        camY = cy;
        camZ = cz;
        // Forward direction from interpolated yaw; yaw 0 gives (0, 1), facing +Z. When
        // field_74320_O is 2 the vector is flipped.
        double yaw = Math.toRadians(player.field_70126_B
                + (player.field_70177_z - player.field_70126_B) * partialTicks);
        fwdX = -Math.sin(yaw);
        fwdZ = Math.cos(yaw);
        if (mc.field_71474_y.field_74320_O == 2) {
            fwdX = -fwdX;
            fwdZ = -fwdZ;
        }
        world = mc.field_71441_e;
        renderChunks = mc.field_71474_y.field_151451_c;
        // Floor before the shift keeps negatives right: x = -0.5 floors to -1 and lands in chunk
        // -1.
        camChunkX = (int) Math.floor(cx) >> 4;
        camChunkZ = (int) Math.floor(cz) >> 4;
        detailEdge = renderChunks * 16 + HorizonConfig.detalhePerto;
        maxDist = HorizonConfig.distanciaMaxima;

        nowMs = System.currentTimeMillis();
        // A jump is the first frame, when lastCamX is NaN, or a move of over 128 blocks on X or Z
        // within one frame.
        boolean jumped = Double.isNaN(lastCamX)
                || Math.abs(cx - lastCamX) > 128 || Math.abs(cz - lastCamZ) > 128;
        lastCamX = cx;
        lastCamZ = cz;
        if (loadedWorld != world || jumped) {

            graceStart = nowMs;
            graceUntil = nowMs + HorizonConfig.entradaSuave;
        }
        minRadius = HorizonConfig.raioMinimo;
        // Grace ends only once graceUntil has passed and either 15 seconds have gone by since it
        // began or nearChunksBuilt holds; until then nothing is drawn inside the real render
        // distance, e.g. 192 blocks for 12 chunks.
        if (HorizonConfig.entradaSuave > 0 && graceUntil != 0) {
            if (nowMs >= graceUntil && (nowMs - graceStart >= GRACE_MAX_MS
                    || nearChunksBuilt())) {
                graceUntil = 0;
            } else {
                minRadius = Math.max(minRadius, renderChunks * 16);
            }
        }

        // A new world starts the load times afresh; otherwise entries for unloaded chunks are
        // pruned about once a second.
        if (loadedWorld != world) {
            loadedWorld = world;
            LOADED_SINCE.clear();
        } else if (nowMs - lastPrune > 1000) {
            lastPrune = nowMs;
            pruneLoaded();
        }
        // The list of built chunk renderers is refreshed every tenth frame, and at once before the
        // first lookup.
        if ((frame % 10 == 0) || !renderersLookedUp) scanRenderers(mc);

        VISIBLE.clear();
        // Each tile's rx and rz serve as node coordinates at maxLevel, making it a quadtree root.
        for (TileData tile : ClientTileStore.tiles()) visit(maxLevel, tile.rx, tile.rz);
        Collections.sort(VISIBLE, NEAR_FIRST);
        return true;
    }

    /**
     * Sky brightness from the world, clamped to 0.12..1 so the terrain never goes fully black.
     */
    private static float sunBright(Minecraft mc, float partialTicks) {
        return Math.max(0.12f, Math.min(1.0f,
                mc.field_71441_e.func_72971_b(partialTicks)));
    }

    /**
     * Copies the matrix and, if element 11 is -1 (a perspective matrix), rewrites elements 10 and
     * 14 with the column-major near and far terms for near 2 and far maxDist * 1.5 + 1024; for
     * maxDist 4096 that far plane is 7168. Other matrices are loaded unchanged. Both buffers are
     * rewound so callers can reuse them.
     */
    private static void loadFarProjection(FloatBuffer proj) {
        PROJ_FAR.clear();
        PROJ_FAR.put(proj);
        proj.rewind();
        PROJ_FAR.rewind();
        if (Math.abs(PROJ_FAR.get(11) + 1f) < 0.001f) {
            float n = 2f, f = (float) maxDist * 1.5f + 1024f;
            PROJ_FAR.put(10, -(f + n) / (f - n));
            PROJ_FAR.put(14, -2f * f * n / (f - n));
        }
        GL11.glMatrixMode(GL11.GL_PROJECTION);
        GL11.glLoadMatrix(PROJ_FAR);
        GL11.glMatrixMode(GL11.GL_MODELVIEW);
    }

    /**
     * Every visible node, empty or not, gets lastUsed set so evict keeps it. Missing lists are
     * built nearest first, at most nosPorFrame of them; nodes still without a list are skipped
     * this frame.
     */
    private static void drawOpaque(boolean build) {
        int built = 0, drawn = 0;
        for (Node node : VISIBLE) {
            node.lastUsed = frame;
            if (build && node.list < 0 && !node.empty && built < HorizonConfig.nosPorFrame) {
                build(node);
                built++;
            }
            if (node.list < 0) continue;
            int size = nodeSize(node.level);
            GL11.glPushMatrix();
            // Meshes hold x and z relative to the node corner and absolute heights, so the node
            // origin less the camera is added and only camY is taken off vertically.
            GL11.glTranslated(node.nx * (double) size - camX, -camY,
                    node.nz * (double) size - camZ);
            GL11.glCallList(node.list);
            GL11.glPopMatrix();
            drawn++;
        }
        lastDrawn = drawn;
    }

    /**
     * Walks VISIBLE from farthest to nearest so blended water layers composite in back-to-front
     * order.
     */
    private static void drawWater() {
        for (int n = VISIBLE.size() - 1; n >= 0; n--) {
            Node node = VISIBLE.get(n);
            if (node.waterList < 0) continue;
            int size = nodeSize(node.level);
            GL11.glPushMatrix();
            GL11.glTranslated(node.nx * (double) size - camX, -camY,
                    node.nz * (double) size - camZ);
            GL11.glCallList(node.waterList);
            GL11.glPopMatrix();
        }
    }

    /**
     * Draw time is smoothed as 95% of the old average plus 5% of the new sample; eviction runs
     * every 60th frame.
     */
    private static void finishFrame(long drawStart) {
        double ms = (System.nanoTime() - drawStart) / 1e6;
        drawMsAvg = drawMsAvg == 0 ? ms : drawMsAvg * 0.95 + ms * 0.05;

        if (frame % 60 == 0) evict();
    }

    /**
     * One bit for each switch that changes mesh content, with the bit pattern of ruidoForca from
     * bit 7 up, so any change in noise strength also forces a rebuild.
     */
    private static long effectsKey() {
        return (HorizonConfig.ruido ? 1 : 0) | (HorizonConfig.sombreamento ? 2 : 0)
                | (HorizonConfig.oclusao ? 4 : 0) | (HorizonConfig.aguaTransparente ? 8 : 0)
                | (HorizonConfig.diaNoite ? 16 : 0)
                | (HorizonConfig.desenharCamadas ? 32 : 0)
                | (gbufferBuild ? 64 : 0)
                | ((long) Float.floatToIntBits(HorizonConfig.ruidoForca) << 7);
    }

    public static void resetBuildStats() {
        buildNanos = 0;
        buildCount = 0;
        drawMsAvg = 0;
    }

    /**
     * Average build time per mesh in milliseconds, or "-" before any build.
     */
    public static String statsText() {
        String build = buildCount == 0 ? "-" : String.format(Locale.ROOT, "%.2f",
                buildNanos / 1e6 / buildCount);
        return "montagem " + build + " ms/malha (" + buildCount + " montadas) | desenho "
                + String.format(Locale.ROOT, "%.2f", drawMsAvg) + " ms/frame (CPU)";
    }

    /**
     * Cell width in blocks doubles with each level: baseStep 4 at level 2 gives 16, so nodeSize(2)
     * is 256.
     */
    private static int cellSize(int level) {
        return baseStep << level;
    }

    private static int nodeSize(int level) {
        return CELLS * (baseStep << level);
    }

    /**
     * Horizontal distance from the camera to the node square, 0 when inside it. Nodes beyond
     * maxDist, fully hidden by loaded chunks, or behind the camera are dropped; a node nearer than
     * splitDistance or minRadius recurses into its four children; otherwise it is fetched or
     * created and added to VISIBLE.
     */
    private static void visit(int level, int nx, int nz) {
        int size = nodeSize(level);
        double minX = nx * (double) size;
        double minZ = nz * (double) size;

        double dx = Math.max(0, Math.max(minX - camX, camX - (minX + size)));
        double dz = Math.max(0, Math.max(minZ - camZ, camZ - (minZ + size)));
        double near = Math.sqrt(dx * dx + dz * dz);

        if (near > maxDist) return;

        if (coveredByRealChunks(nx * size, nz * size, size)) return;

        double ccx = minX + size * 0.5 - camX;
        double ccz = minZ + size * 0.5 - camZ;
        // size * 0.7072 is about half the square's diagonal, so a node is dropped only when its
        // centre lies farther behind the camera plane than any of its corners could reach forward.
        if (ccx * fwdX + ccz * fwdZ < -size * 0.7072) return;
        if (level > 0 && (near < splitDistance(level) || near < minRadius)) {
            visit(level - 1, nx * 2, nz * 2);
            visit(level - 1, nx * 2 + 1, nz * 2);
            visit(level - 1, nx * 2, nz * 2 + 1);
            visit(level - 1, nx * 2 + 1, nz * 2 + 1);
            return;
        }

        // Only a level-0 node can still be within minRadius here; it is left undrawn.
        if (near < minRadius) return;
        long k = key(level, nx, nz);
        Node node = NODES.get(k);
        if (node == null) {
            node = new Node(level, nx, nz);
            NODES.put(k, node);
        }
        node.sortDist = near;
        VISIBLE.add(node);
    }

    /**
     * Splits while closer than 64 child cells times qualidade; with baseStep 4 and qualidade 1,
     * level 3 splits within 64 * 16 = 1024 blocks. Level 1 also splits anywhere inside detailEdge.
     */
    private static double splitDistance(int level) {
        double d = 64.0 * cellSize(level - 1) * HorizonConfig.qualidade;
        return level == 1 ? Math.max(d, detailEdge) : d;
    }

    /**
     * True only if every chunk under the node lies at least one chunk inside the render radius
     * around the camera chunk, spans no more than 1024 chunks, and passes loadedLongEnough; a
     * 64-block node at x = 128 covers chunks 8 to 11.
     */
    private static boolean coveredByRealChunks(int minX, int minZ, int size) {
        int cx0 = minX >> 4, cz0 = minZ >> 4;
        int cx1 = (minX + size - 1) >> 4, cz1 = (minZ + size - 1) >> 4;
        int r = renderChunks - 1;
        if (cx0 < camChunkX - r || cx1 > camChunkX + r
                || cz0 < camChunkZ - r || cz1 > camChunkZ + r) return false;
        if ((long) (cx1 - cx0 + 1) * (cz1 - cz0 + 1) > 1024) return false;
        IChunkProvider provider = world.func_72863_F();
        for (int cz = cz0; cz <= cz1; cz++)
            for (int cx = cx0; cx <= cx1; cx++)
                if (!loadedLongEnough(provider, cx, cz)) return false;
        return true;
    }

    /**
     * Key packs cx into the high 32 bits and cz into the low. If func_76621_g reports true, the
     * chunk counts as absent and its timestamp is dropped. When renderer data is known, its column
     * must also be built. The first sighting records the time, and the chunk counts only once
     * atrasoOcultar milliseconds have passed, or immediately when that delay is 0 or less.
     */
    private static boolean loadedLongEnough(IChunkProvider provider, int cx, int cz) {
        long k = ((long) cx << 32) | (cz & 0xffffffffL);
        if (provider.func_73154_d(cx, cz).func_76621_g()) {
            LOADED_SINCE.remove(k);
            return false;
        }

        if (renderersKnown && !BUILT_COLUMNS.contains(k)) return false;
        Long since = LOADED_SINCE.get(k);
        if (since == null) {
            LOADED_SINCE.put(k, nowMs);
            return HorizonConfig.atrasoOcultar <= 0;
        }
        return nowMs - since >= HorizonConfig.atrasoOcultar;
    }

    private static Field worldRenderersField;
    private static boolean renderersLookedUp;
    private static boolean renderersKnown;
    private static final HashSet<Long> BUILT_COLUMNS = new HashSet<Long>();

    private static final HashSet<Long> PENDING_COLUMNS = new HashSet<Long>();

    /**
     * Finds the renderer array of RenderGlobal once by reflection, then reads it from
     * mc.field_71438_f. Each WorldRenderer is mapped to its chunk column; a column with any
     * renderer flagged field_78939_q is removed from the built set. On any failure renderersKnown
     * becomes false and loadedLongEnough relies on the delay alone.
     */
    private static void scanRenderers(Minecraft mc) {
        if (!renderersLookedUp) {
            renderersLookedUp = true;
            try {
                worldRenderersField = ReflectionHelper.findField(RenderGlobal.class,
                        "worldRenderers", "field_72765_l");
            } catch (Throwable t) {
                ClientTileStore.LOG.warn("EisenHorizons: lista de chunks renderizados "
                        + "indisponivel, usando so o atraso");
            }
        }
        if (worldRenderersField == null) {
            renderersKnown = false;
            return;
        }
        try {
            Object[] all = (Object[]) worldRenderersField.get(mc.field_71438_f);
            if (all == null) {
                renderersKnown = false;
                return;
            }
            BUILT_COLUMNS.clear();
            PENDING_COLUMNS.clear();
            for (Object o : all) {
                if (!(o instanceof WorldRenderer)) continue;
                WorldRenderer r = (WorldRenderer) o;
                long k = ((long) (r.field_78923_c >> 4) << 32)
                        | ((r.field_78921_e >> 4) & 0xffffffffL);
                if (r.field_78939_q) PENDING_COLUMNS.add(k);
                else BUILT_COLUMNS.add(k);
            }
            BUILT_COLUMNS.removeAll(PENDING_COLUMNS);
            renderersKnown = true;
        } catch (Throwable t) {
            renderersKnown = false;
        }
    }

    public static String graceText() {
        return graceUntil != 0 ? "ativa" : "terminada";
    }

    /**
     * Checks a square of chunks around the camera of radius min(3, renderChunks - 2), at least 0;
     * with 4 render chunks that is radius 2, a 5 by 5 area.
     */
    private static boolean nearChunksBuilt() {
        IChunkProvider provider = world.func_72863_F();
        int r = Math.min(3, Math.max(0, renderChunks - 2));
        for (int dz = -r; dz <= r; dz++)
            for (int dx = -r; dx <= r; dx++) {
                int cx = camChunkX + dx, cz = camChunkZ + dz;
                if (provider.func_73154_d(cx, cz).func_76621_g()) return false;
            }
        return true;
    }

    /**
     * Decodes keys back to cx from the high half and cz from the low half, and drops chunks that
     * func_76621_g now reports.
     */
    private static void pruneLoaded() {
        IChunkProvider provider = world.func_72863_F();
        Iterator<Map.Entry<Long, Long>> it = LOADED_SINCE.entrySet().iterator();
        while (it.hasNext()) {
            long k = it.next().getKey();
            int cx = (int) (k >> 32), cz = (int) k;
            if (provider.func_73154_d(cx, cz).func_76621_g()) it.remove();
        }
    }

    /**
     * Frees nodes that have not been visible for more than 600 frames and removes them from the
     * cache.
     */
    private static void evict() {
        Iterator<Node> it = NODES.values().iterator();
        while (it.hasNext()) {
            Node n = it.next();
            if (frame - n.lastUsed > 600) {
                release(n);
                it.remove();
            }
        }
    }

    /**
     * Deletes the compiled lists and marks them absent; the node can be built again only if it
     * stays cached and is not empty.
     */
    private static void release(Node n) {
        if (n.list >= 0) {
            GLAllocation.func_74523_b(n.list);
            n.list = -1;
        }
        if (n.waterList >= 0) {
            GLAllocation.func_74523_b(n.waterList);
            n.waterList = -1;
        }
    }

    /**
     * Drops every node overlapping the 512-block region widened by 64 blocks on each side, because
     * border cells of nearby nodes read neighbouring tiles; rx = 1 covers x from 448 to 1088.
     */
    public static void invalidateRegion(int rx, int rz) {
        double minX = rx * 512.0 - 64, minZ = rz * 512.0 - 64;
        double maxX = minX + 512 + 128, maxZ = minZ + 512 + 128;
        Iterator<Node> it = NODES.values().iterator();
        while (it.hasNext()) {
            Node n = it.next();
            int size = nodeSize(n.level);
            double nx0 = n.nx * (double) size, nz0 = n.nz * (double) size;
            if (nx0 < maxX && nx0 + size > minX && nz0 < maxZ && nz0 + size > minZ) {
                release(n);
                it.remove();
            }
        }
    }

    /**
     * Frees every list and empties the cache and the visible list.
     */
    public static void clearAll() {
        for (Node n : NODES.values()) release(n);
        NODES.clear();
        VISIBLE.clear();
    }

    public static int nodeCount() {
        return NODES.size();
    }

    private static void build(Node node) {
        long start = System.nanoTime();
        buildMesh(node);
        buildNanos += System.nanoTime() - start;
        buildCount++;
    }

    /**
     * Layer scratch with ML slots per grid point, slot g * ML + k: LB and LT hold bottom and top,
     * LCOL and LSIDE colours, LLIGHT light, LK the layer index in the tile, and LN the layer count
     * kept per point.
     */
    private static final int ML = TileData.MAX_LAYERS;
    private static final int[] LIGHT = new int[GRID * GRID];
    private static final int[] LN = new int[GRID * GRID];
    private static final float[] LB = new float[GRID * GRID * ML];
    private static final float[] LT = new float[GRID * GRID * ML];
    private static final int[] LCOL = new int[GRID * GRID * ML];
    private static final int[] LSIDE = new int[GRID * GRID * ML];
    private static final int[] LLIGHT = new int[GRID * GRID * ML];
    private static final int[] LK = new int[GRID * GRID * ML];

    /**
     * A layer whose bottom sits at least this many blocks above the ground counts as floating.
     */
    private static final int FLOAT_GAP = 12;

    /**
     * Fills the scratch grids from the tiles, then compiles one opaque list and, when clear water
     * is present, a water list. In block style with cells of at most 2 blocks every layer is
     * drawn; with larger cells only floating layers stay separate and lower ones merge into the
     * ground; in smooth style, or without layer drawing, a top layer above the ground simply
     * raises it.
     */
    private static void buildMesh(Node node) {
        int cell = cellSize(node.level);
        int size = nodeSize(node.level);
        int ox = node.nx * size;
        int oz = node.nz * size;
        boolean smooth = !HorizonConfig.estiloBlocos;
        boolean useLayers = HorizonConfig.desenharCamadas && !smooth && cell <= 2;

        boolean floatingFar = HorizonConfig.desenharCamadas && !smooth && !useLayers;
        boolean anyLayers = false;

        // Origin of the 512-block region holding the node corner; floorDiv keeps negatives right,
        // so ox = -100 gives -512.
        int regionX = Math.floorDiv(ox, 512) * 512;
        int regionZ = Math.floorDiv(oz, 512) * 512;

        int waterIdx = MapColor.field_151662_n.field_76290_q;

        int leafIdx = MapColor.field_151669_i.field_76290_q;
        boolean clearWater = HorizonConfig.aguaTransparente;
        boolean anyWater = false;

        boolean any = false;
        for (int j = 0; j < GRID; j++) {
            for (int i = 0; i < GRID; i++) {
                int g = j * GRID + i;
                LN[g] = 0;
                int bx = ox + (i - 1) * cell;
                int bz = oz + (j - 1) * cell;
                TileData t = ClientTileStore.tileAtBlock(bx, bz);
                int idx = t == null ? -1 : t.indexForBlock(bx, bz);
                // In smooth style a missing sample is taken from the nearest point inside the
                // node's own region, so edges reuse nearby heights instead of leaving gaps; block
                // style leaves it missing.
                if (smooth && (idx < 0 || t.height[idx] == TileData.NO_DATA)) {
                    bx = clamp(bx, regionX, regionX + 511);
                    bz = clamp(bz, regionZ, regionZ + 511);
                    t = ClientTileStore.tileAtBlock(bx, bz);
                    idx = t == null ? -1 : t.indexForBlock(bx, bz);
                }
                // NO_DATA marks a cell with no data.
                if (idx < 0 || t.height[idx] == TileData.NO_DATA) {
                    OK[g] = false;
                    continue;
                }
                OK[g] = true;
                int h = t.height[idx];
                int ci = t.color[idx] & 0x3F;
                int gBlock = t.block[idx];
                int gMeta = t.meta[idx];
                int light = t.light[idx] & 0xFF;
                WATER[g] = ci == waterIdx;

                int nl = t.layerCount(idx);
                if (nl > 0 && floatingFar) {

                    int kept = 0;
                    // Each layer whose bottom clears the ground by FLOAT_GAP is kept as floating;
                    // one reaching above the ground before any is kept replaces the ground top;
                    // others only raise the top of the last kept layer. With ground 64, a layer
                    // from 80 to 85 is kept.
                    for (int k = nl - 1; k >= 0; k--) {
                        long l = t.layer(idx, k);
                        int lb = TileData.layerBottom(l);
                        int lt = TileData.layerTop(l);
                        if (lb - h >= FLOAT_GAP) {
                            LB[g * ML + kept] = lb;
                            LT[g * ML + kept] = lt;
                            LLIGHT[g * ML + kept] = TileData.layerLight(l);
                            LK[g * ML + kept] = k;
                            kept++;
                        } else if (lt > h && kept == 0) {
                            h = lt;
                            gBlock = TileData.layerBlock(l);
                            gMeta = TileData.layerMeta(l);
                            ci = leafIdx;
                            light = TileData.layerLight(l);
                            WATER[g] = false;
                        } else if (kept > 0) {

                            int q = g * ML + kept - 1;
                            LT[q] = Math.max(LT[q], lt);
                        }
                    }
                    LN[g] = kept;
                    anyLayers |= kept > 0;
                } else if (nl > 0 && !useLayers) {

                    // Only the layer at index 0 is checked against the ground height.
                    long top = t.layer(idx, 0);

                    int lt = TileData.layerTop(top);
                    if (lt > h) {
                        h = lt;
                        gBlock = TileData.layerBlock(top);
                        gMeta = TileData.layerMeta(top);
                        ci = leafIdx;
                        light = TileData.layerLight(top);
                        WATER[g] = false;
                    }
                }

                H[g] = h;
                LIGHT[g] = light;

                // Water depth is at least 1; with clear water the ground drops to the sea floor
                // and the surface is kept in WSURF, so height 62 with depth 5 puts the floor at
                // 57.
                if (WATER[g]) {
                    float d = Math.max(1, t.depth[idx] & 0xFF);
                    WDEPTH[g] = d;
                    WSURF[g] = h;
                    if (clearWater) H[g] = h - d;
                }

                if (useLayers) {
                    LN[g] = nl;
                    anyLayers |= nl > 0;
                    for (int k = 0; k < nl; k++) {
                        long l = t.layer(idx, k);
                        LB[g * ML + k] = TileData.layerBottom(l);
                        LT[g * ML + k] = TileData.layerTop(l);
                        LLIGHT[g * ML + k] = TileData.layerLight(l);
                        LK[g * ML + k] = k;
                    }
                }

                // Colours are worked out only for points 1..CELLS+1; the outer border keeps just
                // heights for neighbour lookups.
                if (i < 1 || i > CELLS + 1 || j < 1 || j > CELLS + 1) continue;
                BiomeGenBase biome = biome(t.biome[idx] & 0xFF);
                // Noise multiplies colours by 1 plus strength times a value in -1..1, cut to 30%
                // on water; strength 0.1 gives 0.9 to 1.1.
                float f = HorizonConfig.ruido && HorizonConfig.ruidoForca > 0f
                        ? 1f + HorizonConfig.ruidoForca * noise(bx, bz)
                                * (WATER[g] ? 0.3f : 1f) : 1f;
                int[] bc = BlockColors.get(gBlock, gMeta, ci);
                int top = BlockColors.scaleRgb(
                        BlockColors.tint(bc[0], bc[2], biome, bx, h, bz), f);
                int side = BlockColors.scaleRgb(
                        BlockColors.tint(bc[1], bc[3], biome, bx, h, bz), f);
                // The water colour is kept for the water mesh, while the terrain beneath takes the
                // sea-floor colour; only inner cells mark that a water list is needed.
                if (WATER[g] && clearWater) {
                    WCOL[g] = top;
                    top = seaFloor(t, idx, biome, WDEPTH[g], bx, bz);
                    side = BlockColors.scaleRgb(top, 0.9f);
                    if (i <= CELLS && j <= CELLS) anyWater = true;
                } else if (WATER[g]) {
                    // Opaque water darkens by up to 45% as depth reaches 20; depth 10 scales it by
                    // 0.775.
                    float depth = Math.min(20f, WDEPTH[g]) / 20f;
                    top = BlockColors.scaleRgb(top, 1f - 0.45f * depth);
                }
                TOP[g] = top;
                SIDE[g] = side;

                for (int k = 0; k < LN[g]; k++) {
                    long l = t.layer(idx, LK[g * ML + k]);
                    int[] lc = BlockColors.get(TileData.layerBlock(l), TileData.layerMeta(l),
                            leafIdx);
                    int lt = TileData.layerTop(l);
                    // Each layer's noise is sampled at an offset that depends on k, so stacked
                    // layers do not vary in step.
                    float lf = HorizonConfig.ruido && HorizonConfig.ruidoForca > 0f
                            ? 1f + HorizonConfig.ruidoForca * noise(bx + 31 * k, bz - 17 * k)
                            : 1f;
                    LCOL[g * ML + k] = BlockColors.scaleRgb(
                            BlockColors.tint(lc[0], lc[2], biome, bx, lt, bz), lf);
                    LSIDE[g * ML + k] = BlockColors.scaleRgb(
                            BlockColors.tint(lc[1], lc[3], biome, bx, lt, bz), lf);
                }
                if (i <= CELLS && j <= CELLS) any = true;
            }
        }
        // With no data in any inner cell the node is marked empty and no list is allocated.
        if (!any) {
            node.empty = true;
            return;
        }

        int list = GLAllocation.func_74526_a(1);
        GL11.glNewList(list, GL11.GL_COMPILE);
        Tessellator tess = Tessellator.field_78398_a;
        tess.func_78382_b();
        if (smooth) {
            meshSmooth(tess, cell);
        } else {
            meshBlocks(tess, cell);
            if (anyLayers) meshLayers(tess, cell);
        }
        tess.func_78381_a();
        GL11.glEndList();
        node.list = list;

        if (anyWater) {
            int wl = GLAllocation.func_74526_a(1);
            GL11.glNewList(wl, GL11.GL_COMPILE);
            tess.func_78382_b();
            if (smooth) {
                waterSmooth(tess, cell);
            } else {
                waterBlocks(tess, cell);
            }
            tess.func_78381_a();
            GL11.glEndList();
            node.waterList = wl;
        }
    }

    /**
     * Deterministic hash of the block coordinates, so a rebuilt mesh gets the same noise; bits are
     * mixed by xor-shifts and multiplies, and the low 16 bits map to -1..1.
     */
    private static float noise(int x, int z) {
        int h = x * 668265261 ^ z * 374761393;
        h ^= h >>> 15;
        h *= 0x85ebca6b;
        h ^= h >>> 13;
        h *= 0xc2b2ae35;
        h ^= h >>> 16;
        return ((h & 0xffff) / 32767.5f) - 1.0f;
    }

    /**
     * Uses the stored floor block's colour when one is present; otherwise blends the sand and
     * gravel colours as depth goes from 4 to 14, half each at depth 9. The result darkens by up to
     * 55% at depth 24 and takes optional noise.
     */
    private static int seaFloor(TileData t, int idx, BiomeGenBase biome,
                                float depth, int x, int z) {
        int base;
        if (t.floorBlock[idx] >= 0) {

            int[] fc = BlockColors.get(t.floorBlock[idx], t.floorMeta[idx],
                    MapColor.field_151658_d.field_76290_q);
            base = BlockColors.tint(fc[0], fc[2], biome, x, 0, z);
        } else {

            int sand = BlockColors.get(12, 0, MapColor.field_151658_d.field_76290_q)[0];
            int gravel = BlockColors.get(13, 0, MapColor.field_151665_m.field_76290_q)[0];
            float m = Math.max(0f, Math.min(1f, (depth - 4f) / 10f));
            int r = (int) ((sand >> 16 & 0xff) * (1 - m) + (gravel >> 16 & 0xff) * m);
            int g = (int) ((sand >> 8 & 0xff) * (1 - m) + (gravel >> 8 & 0xff) * m);
            int b = (int) ((sand & 0xff) * (1 - m) + (gravel & 0xff) * m);
            base = (r << 16) | (g << 8) | b;
        }

        float dark = 1f - 0.55f * Math.min(1f, depth / 24f);
        if (HorizonConfig.ruido) dark *= 1f + HorizonConfig.ruidoForca * noise(x + 7919, z - 104729);
        return BlockColors.scaleRgb(base, dark);
    }

    /**
     * Opacity rises from 50% at the surface to 92% at depth 12 and beyond; depth 6 gives 0.71,
     * alpha 181.
     */
    private static int waterAlpha(float depth) {

        return (int) (255 * (0.5f + 0.42f * Math.min(1f, depth / 12f)));
    }

    /**
     * One flat quad per water cell, 0.1 below the surface.
     */
    private static void waterBlocks(Tessellator tess, int cell) {
        for (int j = 1; j <= CELLS; j++)
            for (int i = 1; i <= CELLS; i++) {
                int g = j * GRID + i;
                if (!OK[g] || !WATER[g]) continue;
                float y = WSURF[g] - 0.1f;
                float x0 = (i - 1) * cell, x1 = x0 + cell;
                float z0 = (j - 1) * cell, z1 = z0 + cell;
                int a = waterAlpha(WDEPTH[g]);
                int l = LIGHT[g];
                vertexA(tess, WCOL[g], a, l, x0, y, z0);
                vertexA(tess, WCOL[g], a, l, x0, y, z1);
                vertexA(tess, WCOL[g], a, l, x1, y, z1);
                vertexA(tess, WCOL[g], a, l, x1, y, z0);
            }
    }

    /**
     * Water quads span the same half-step-shifted points as meshSmooth, averaging colour and depth
     * over the water corners and using the highest surface; a quad is skipped if any corner lacks
     * data or none is water.
     */
    private static void waterSmooth(Tessellator tess, int cell) {
        float half = baseStep * 0.5f;
        int[] corners = new int[4];
        for (int j = 1; j <= CELLS; j++)
            for (int i = 1; i <= CELLS; i++) {
                int a = j * GRID + i;
                corners[0] = a;
                corners[1] = a + GRID;
                corners[2] = a + GRID + 1;
                corners[3] = a + 1;
                float y = -1f, depth = 0f;
                int n = 0, r = 0, gg = 0, bb = 0, light = 0;
                boolean ok = true;
                for (int c : corners) {
                    if (!OK[c]) {
                        ok = false;
                        break;
                    }
                    if (!WATER[c]) continue;
                    y = Math.max(y, WSURF[c]);
                    depth += WDEPTH[c];
                    r += WCOL[c] >> 16 & 0xff;
                    gg += WCOL[c] >> 8 & 0xff;
                    bb += WCOL[c] & 0xff;
                    light = LIGHT[c];
                    n++;
                }
                if (!ok || n == 0) continue;
                int col = (r / n) << 16 | (gg / n) << 8 | (bb / n);
                int al = waterAlpha(depth / n);
                y -= 0.1f;
                float x0 = (i - 1) * cell + half, x1 = x0 + cell;
                float z0 = (j - 1) * cell + half, z1 = z0 + cell;
                vertexA(tess, col, al, light, x0, y, z0);
                vertexA(tess, col, al, light, x0, y, z1);
                vertexA(tess, col, al, light, x1, y, z1);
                vertexA(tess, col, al, light, x1, y, z0);
            }
    }

    /**
     * Counts the two side neighbours and the corner that rise over half a block above this height;
     * two raised sides give the darkest step no matter the corner, so one raised side and the
     * corner give 0.66 and both sides give 0.54.
     */
    private static float ao(float h, int side1, int side2, int corner) {
        boolean s1 = OK[side1] && H[side1] > h + 0.5f;
        boolean s2 = OK[side2] && H[side2] > h + 0.5f;
        boolean c = OK[corner] && H[corner] > h + 0.5f;
        int level = s1 && s2 ? 3 : (s1 ? 1 : 0) + (s2 ? 1 : 0) + (c ? 1 : 0);
        return AO_STEPS[level];
    }

    /**
     * Each cell gets a flat top, optionally occlusion-darkened per corner, and four walls running
     * down to the lower of its and the neighbour's height. Walls on the node border, or next to
     * missing data, drop a further cell + 2 blocks to hide gaps.
     */
    private static void meshBlocks(Tessellator tess, int cell) {
        float edgeSkirt = cell + 2f;
        for (int j = 1; j <= CELLS; j++)
            for (int i = 1; i <= CELLS; i++) {
                int g = j * GRID + i;
                if (!OK[g]) continue;
                float h = H[g];
                float x0 = (i - 1) * cell, x1 = x0 + cell;
                float z0 = (j - 1) * cell, z1 = z0 + cell;

                int top = TOP[g];
                int l = LIGHT[g];
                if (HorizonConfig.oclusao) {
                    int w = g - 1, e = g + 1, n = g - GRID, s = g + GRID;
                    vertex(tess, BlockColors.scaleRgb(top, ao(h, w, n, n - 1)), l, x0, h, z0);
                    vertex(tess, BlockColors.scaleRgb(top, ao(h, w, s, s - 1)), l, x0, h, z1);
                    vertex(tess, BlockColors.scaleRgb(top, ao(h, e, s, s + 1)), l, x1, h, z1);
                    vertex(tess, BlockColors.scaleRgb(top, ao(h, e, n, n + 1)), l, x1, h, z0);
                } else {
                    vertex(tess, top, l, x0, h, z0);
                    vertex(tess, top, l, x0, h, z1);
                    vertex(tess, top, l, x1, h, z1);
                    vertex(tess, top, l, x1, h, z0);
                }

                boolean shade = shadeFaces();
                // Side faces are dimmed to 80% on north-south walls and 60% on east-west walls
                // when face shading applies.
                int ns = shade ? BlockColors.scaleRgb(SIDE[g], 0.8f) : SIDE[g];
                int ew = shade ? BlockColors.scaleRgb(SIDE[g], 0.6f) : SIDE[g];
                wall(tess, ns, sideLight(g, g - GRID), x0, z0, x1, z0, h,
                        bottom(g - GRID, h, j == 1, edgeSkirt));
                wall(tess, ns, sideLight(g, g + GRID), x0, z1, x1, z1, h,
                        bottom(g + GRID, h, j == CELLS, edgeSkirt));
                wall(tess, ew, sideLight(g, g - 1), x0, z0, x0, z1, h,
                        bottom(g - 1, h, i == 1, edgeSkirt));
                wall(tess, ew, sideLight(g, g + 1), x1, z0, x1, z1, h,
                        bottom(g + 1, h, i == CELLS, edgeSkirt));
            }
    }

    /**
     * A wall takes the light of the cell it faces, or the cell's own light when that neighbour has
     * no data.
     */
    private static int sideLight(int g, int n) {
        return OK[n] ? LIGHT[n] : LIGHT[g];
    }

    /**
     * Each layer gets a top quad, an underside in reverse winding when it floats above the ground,
     * and walls covering only the height ranges the neighbour does not fill.
     */
    private static void meshLayers(Tessellator tess, int cell) {
        boolean shade = shadeFaces();
        for (int j = 1; j <= CELLS; j++)
            for (int i = 1; i <= CELLS; i++) {
                int g = j * GRID + i;
                if (!OK[g] || LN[g] == 0) continue;
                float x0 = (i - 1) * cell, x1 = x0 + cell;
                float z0 = (j - 1) * cell, z1 = z0 + cell;
                for (int k = 0; k < LN[g]; k++) {
                    int p = g * ML + k;
                    float b = LB[p], t = LT[p];
                    int col = LCOL[p];
                    int l = LLIGHT[p];

                    vertex(tess, col, l, x0, t, z0);
                    vertex(tess, col, l, x0, t, z1);
                    vertex(tess, col, l, x1, t, z1);
                    vertex(tess, col, l, x1, t, z0);

                    if (b > H[g] + 0.01f) {
                        int under = shade ? BlockColors.scaleRgb(col, 0.5f) : col;
                        int ul = LIGHT[g];
                        vertex(tess, under, ul, x0, b, z0);
                        vertex(tess, under, ul, x1, b, z0);
                        vertex(tess, under, ul, x1, b, z1);
                        vertex(tess, under, ul, x0, b, z1);
                    }

                    int ns = shade ? BlockColors.scaleRgb(LSIDE[p], 0.8f) : LSIDE[p];
                    int ew = shade ? BlockColors.scaleRgb(LSIDE[p], 0.6f) : LSIDE[p];
                    layerWall(tess, ns, l, x0, z0, x1, z0, b, t, g - GRID);
                    layerWall(tess, ns, l, x0, z1, x1, z1, b, t, g + GRID);
                    layerWall(tess, ew, l, x0, z0, x0, z1, b, t, g - 1);
                    layerWall(tess, ew, l, x1, z0, x1, z1, b, t, g + 1);
                }
            }
    }

    /**
     * Span list of (start, end) pairs: the neighbour's ground plus up to ML layers.
     */
    private static final float[] COVER = new float[2 * (ML + 1)];

    /**
     * Gathers the neighbour's ground span from far below up to its height, plus its layers, sorts
     * them by start with insertion sort, then sweeps from lo to hi drawing walls over the gaps.
     * For lo 70 and hi 80, ground 72 and a layer 75-77, the walls come out at 72-75 and 77-80;
     * with no neighbour data the whole range is drawn.
     */
    private static void layerWall(Tessellator tess, int color, int light, float xa, float za,
                                  float xb, float zb, float lo, float hi, int n) {

        int m = 0;
        if (OK[n]) {
            COVER[m++] = -1e9f;
            COVER[m++] = H[n];
            for (int k = 0; k < LN[n]; k++) {
                COVER[m++] = LB[n * ML + k];
                COVER[m++] = LT[n * ML + k];
            }
        }
        for (int a = 2; a < m; a += 2) {
            float s = COVER[a], e = COVER[a + 1];
            int b = a - 2;
            while (b >= 0 && COVER[b] > s) {
                COVER[b + 2] = COVER[b];
                COVER[b + 3] = COVER[b + 1];
                b -= 2;
            }
            COVER[b + 2] = s;
            COVER[b + 3] = e;
        }

        float cur = lo;
        for (int a = 0; a < m && cur < hi; a += 2) {
            float s = COVER[a], e = COVER[a + 1];
            if (e <= cur) continue;
            if (s > cur) wall(tess, color, light, xa, za, xb, zb, Math.min(s, hi), cur);
            cur = Math.max(cur, e);
        }
        if (cur < hi) wall(tess, color, light, xa, za, xb, zb, hi, cur);
    }

    /**
     * Foot of a wall: the lower of the two heights, less the skirt at the node border; with no
     * neighbour data it is always the cell height less the skirt.
     */
    private static float bottom(int n, float h, boolean border, float skirt) {
        if (!OK[n]) return h - skirt;
        float nh = H[n];
        return border ? Math.min(nh, h) - skirt : Math.min(nh, h);
    }

    /**
     * Nothing is drawn for a zero or negative height; with occlusion the lower edge is darkened to
     * 72%.
     */
    private static void wall(Tessellator tess, int color, int light, float xa, float za,
                             float xb, float zb, float top, float bottom) {
        if (bottom >= top) return;
        int foot = HorizonConfig.oclusao ? BlockColors.scaleRgb(color, 0.72f) : color;
        vertex(tess, color, light, xa, top, za);
        vertex(tess, color, light, xb, top, zb);
        vertex(tess, foot, light, xb, bottom, zb);
        vertex(tess, foot, light, xa, bottom, za);
    }

    /**
     * The first pass shades every point 1..CELLS+1: water, or any point while face shading is off,
     * takes only valley occlusion, and the rest also get slope lighting. The second pass joins
     * four neighbouring points into each quad, shifted half a base step, and hangs skirts along
     * the node edges.
     */
    private static void meshSmooth(Tessellator tess, int cell) {
        for (int j = 1; j <= CELLS + 1; j++)
            for (int i = 1; i <= CELLS + 1; i++) {
                int g = j * GRID + i;
                if (!OK[g]) continue;
                float occ = HorizonConfig.oclusao ? valleyOcclusion(g, cell) : 1f;
                if (WATER[g] || !shadeFaces()) {
                    SHADED[g] = BlockColors.scaleRgb(TOP[g], occ);
                    continue;
                }
                float hl = OK[g - 1] ? H[g - 1] : H[g];
                float hr = OK[g + 1] ? H[g + 1] : H[g];
                float hd = OK[g - GRID] ? H[g - GRID] : H[g];
                float hu = OK[g + GRID] ? H[g + GRID] : H[g];
                // Slope from central differences; heights 70 on the left and 66 on the right with
                // cell 4 give nx = 4 / 8 = 0.5.
                float nx = (hl - hr) / (2f * cell);
                float nz = (hd - hu) / (2f * cell);
                float len = (float) Math.sqrt(nx * nx + 1f + nz * nz);
                // Lighting spans 60% for surfaces facing away from the light to 100% for surfaces
                // facing it.
                float dot = (nx * LIGHT_X + LIGHT_Y + nz * LIGHT_Z) / len;
                SHADED[g] = BlockColors.scaleRgb(TOP[g],
                        (0.6f + 0.4f * Math.max(0, dot)) * occ);
            }

        float half = baseStep * 0.5f;
        // Skirts hang cell * 2 + 4 blocks below the edge so cracks between nodes of different
        // levels stay covered.
        float skirt = cell * 2f + 4f;
        for (int j = 1; j <= CELLS; j++)
            for (int i = 1; i <= CELLS; i++) {
                int a = j * GRID + i;
                int b = a + GRID, c = b + 1, d = a + 1;
                if (!OK[a] || !OK[b] || !OK[c] || !OK[d]) continue;
                float x0 = (i - 1) * cell + half, x1 = x0 + cell;
                float z0 = (j - 1) * cell + half, z1 = z0 + cell;

                vertex(tess, SHADED[a], LIGHT[a], x0, H[a], z0);
                vertex(tess, SHADED[b], LIGHT[b], x0, H[b], z1);
                vertex(tess, SHADED[c], LIGHT[c], x1, H[c], z1);
                vertex(tess, SHADED[d], LIGHT[d], x1, H[d], z0);

                if (i == 1) skirt(tess, a, b, x0, z0, x0, z1, skirt);
                if (i == CELLS) skirt(tess, d, c, x1, z0, x1, z1, skirt);
                if (j == 1) skirt(tess, a, d, x0, z0, x1, z0, skirt);
                if (j == CELLS) skirt(tess, b, c, x0, z1, x1, z1, skirt);
            }
    }

    /**
     * Darkens points that sit below the mean of their known eight neighbours by up to 40%, reached
     * at a rise of 1.5 cells; cell 4 with a rise of 3 gives 3 / 6 = 0.5 and a factor of 0.8.
     */
    private static float valleyOcclusion(int g, int cell) {
        float sum = 0;
        int n = 0;
        for (int dz = -1; dz <= 1; dz++)
            for (int dx = -1; dx <= 1; dx++) {
                int k = g + dz * GRID + dx;
                if ((dx != 0 || dz != 0) && OK[k]) {
                    sum += H[k];
                    n++;
                }
            }
        if (n == 0) return 1f;
        float rise = sum / n - H[g];
        return 1f - 0.40f * Math.max(0f, Math.min(1f, rise / (cell * 1.5f)));
    }

    /**
     * Moves the high nibble of light to bits 20 and up and the low nibble to bits 4 and up; 0xF0
     * becomes 0xF00000.
     */
    private static int brightness(int light) {
        return ((light >> 4 & 0xF) << 20) | ((light & 0xF) << 4);
    }

    /**
     * Colour and optional brightness are set before the position because the tessellator stores
     * them with the next vertex added.
     */
    private static void vertex(Tessellator tess, int color, int light, float x, float y, float z) {
        tess.func_78378_d(color);
        if (HorizonConfig.diaNoite) tess.func_78380_c(brightness(light));
        tess.func_78377_a(x, y, z);
    }

    private static void vertexA(Tessellator tess, int color, int alpha, int light,
                                float x, float y, float z) {
        tess.func_78384_a(color, alpha);
        if (HorizonConfig.diaNoite) tess.func_78380_c(brightness(light));
        tess.func_78377_a(x, y, z);
    }

    /**
     * A vertical strip hanging depth blocks below an edge, its lower edge dimmed to 80%.
     */
    private static void skirt(Tessellator tess, int ga, int gb,
                              float xa, float za, float xb, float zb, float depth) {

        int ca = SHADED[ga];
        int cb = SHADED[gb];
        float ha = H[ga];
        float hb = H[gb];
        int da = BlockColors.scaleRgb(ca, 0.80f);
        int db = BlockColors.scaleRgb(cb, 0.80f);
        vertex(tess, ca, LIGHT[ga], xa, ha, za);
        vertex(tess, cb, LIGHT[gb], xb, hb, zb);
        vertex(tess, db, LIGHT[gb], xb, hb - depth, zb);
        vertex(tess, da, LIGHT[ga], xa, ha - depth, za);
    }

    /**
     * Ids past the biome array, or empty slots in it, fall back to field_76772_c.
     */
    private static BiomeGenBase biome(int id) {
        BiomeGenBase[] all = BiomeGenBase.func_150565_n();
        BiomeGenBase b = id < all.length ? all[id] : null;
        return b != null ? b : BiomeGenBase.field_76772_c;
    }

    private static int clamp(int v, int min, int max) {
        return v < min ? min : (v > max ? max : v);
    }

    /**
     * Only static members are used, so no instance is created.
     */
    private FarTerrainRenderer() {
    }
}
