// Substituto da classe Config do complemento de shaders: diz se um shaderpack esta ligado.
public class Config {

    public static boolean isShaders() {
        return net.optifine.shaders.Shaders.shaderPackLoaded;
    }
}
