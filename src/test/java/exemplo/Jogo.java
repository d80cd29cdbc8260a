package exemplo;

import static org.junit.jupiter.api.Assertions.fail;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Roda o exemplo num processo proprio, como um jogador: escreve linhas no chat e le o que o jogo
 * imprime. Cada linha vai seguida de uma marca, e a saida dela e tudo ate a marca voltar.
 */
public class Jogo implements AutoCloseable {

    public final File pasta;
    public final boolean tela;
    private final Process proc;
    private final Writer in;
    private final List<String> linhas = new ArrayList<String>();
    private int desde, marca;

    public Jogo(File pasta, boolean tela, String... extra) throws Exception {
        this(pasta, tela, 8, extra);
    }

    /** raio: extensao do mundo em chunks; extra: argumentos depois do tamanho (o shaderpack). */
    public Jogo(File pasta, boolean tela, int raio, String... extra) throws Exception {
        this(pasta, tela, raio, false, extra);
    }

    /** O exemplo como servidor dedicado (--servidor): as linhas sao comandos do console. */
    public static Jogo servidor(File pasta) throws Exception {
        return new Jogo(pasta, false, 8, true);
    }

    private Jogo(File pasta, boolean tela, int raio, boolean dedicado, String... extra) throws Exception {
        this.pasta = pasta;
        String cp = "target/classes" + File.pathSeparator
                + new String(Files.readAllBytes(new File("target/classpath.txt").toPath()), StandardCharsets.UTF_8).trim();
        List<String> cmd = new ArrayList<String>(Arrays.asList("java", "-Dexemplo.raio=" + raio,
                "-Dorg.lwjgl.librarypath=" + new File("target/natives").getAbsolutePath(),
                "-cp", cp, "exemplo.Exemplo"));
        if (dedicado) cmd.add("--servidor");
        cmd.addAll(Arrays.asList(pasta.getPath(), "Mundo", "320", "240"));
        cmd.addAll(Arrays.asList(extra));
        ProcessBuilder pb = new ProcessBuilder(cmd).redirectErrorStream(true);
        if (!tela) pb.environment().remove("DISPLAY");
        proc = pb.start();
        in = new OutputStreamWriter(proc.getOutputStream(), StandardCharsets.UTF_8);
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    BufferedReader r = new BufferedReader(new InputStreamReader(proc.getInputStream(), StandardCharsets.UTF_8));
                    String s;
                    while ((s = r.readLine()) != null) synchronized (linhas) { linhas.add(s); }
                } catch (Exception ignored) {
                }
            }
        });
        t.setDaemon(true);
        t.start();
        this.tela = !dedicado && cmd("").stream().noneMatch(s -> s.startsWith("Sem tela"));
    }

    /** Manda a linha e devolve o que o jogo imprimiu ate processa-la. */
    public List<String> cmd(String linha) throws Exception {
        String m = "marca-" + (++marca);
        synchronized (linhas) { desde = linhas.size(); }
        in.write(linha + "\n" + m + "\n");
        in.flush();
        int i = achar("> " + m);
        synchronized (linhas) { return new ArrayList<String>(linhas.subList(desde, i)); }
    }

    /** Espera uma linha com o texto, a partir da saida do ultimo comando. */
    public String esperar(String texto) throws Exception {
        int i = achar(texto);
        desde = i + 1;
        synchronized (linhas) { return linhas.get(i); }
    }

    /** /horizonte gerar e a mensagem do fim da geracao. */
    public String gerar() throws Exception {
        cmd("/horizonte gerar");
        return esperar("Terreno distante pronto");
    }

    /** Repete o comando ate a saida ter o texto. */
    public List<String> ate(String linha, String texto) throws Exception {
        for (int n = 0; n < 200; n++) {
            List<String> out = cmd(linha);
            if (String.join("\n", out).contains(texto)) return out;
            Thread.sleep(250);
        }
        fail("'" + linha + "' nunca mostrou " + texto + "\n" + tudo());
        return null;
    }

    public String tudo() {
        synchronized (linhas) { return String.join("\n", linhas); }
    }

    private int achar(String texto) throws Exception {
        long fim = System.currentTimeMillis() + 120000;
        while (System.currentTimeMillis() < fim) {
            synchronized (linhas) {
                for (int i = desde; i < linhas.size(); i++) if (linhas.get(i).contains(texto)) return i;
            }
            if (!proc.isAlive()) break;
            Thread.sleep(20);
        }
        fail("O jogo nao mostrou '" + texto + "':\n" + tudo());
        return -1;
    }

    @Override
    public void close() throws Exception {
        if (proc.isAlive()) {
            in.write("/sair\n");
            in.flush();
            if (!proc.waitFor(60, java.util.concurrent.TimeUnit.SECONDS)) proc.destroyForcibly();
        }
    }
}
